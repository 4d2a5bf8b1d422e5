package j$.util.stream;

/**
 * The desugared java.util.stream.DoubleStream, as the type that Stream's signatures name.
 */
public interface DoubleStream {
}
