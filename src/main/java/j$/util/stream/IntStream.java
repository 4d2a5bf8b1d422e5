package j$.util.stream;

/**
 * The desugared java.util.stream.IntStream, as the type that Stream's signatures name.
 */
public interface IntStream {
}
