package j$.util;

/**
 * The desugared java.util.Optional, as the result type that Stream's signatures name.
 */
public final class Optional<T> {
}
