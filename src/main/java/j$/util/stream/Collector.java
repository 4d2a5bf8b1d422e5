package j$.util.stream;

/**
 * The desugared java.util.stream.Collector, as the type that Stream.collect names.
 */
public interface Collector<T, A, R> {
}
