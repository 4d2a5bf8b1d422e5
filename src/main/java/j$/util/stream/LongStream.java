package j$.util.stream;

/**
 * The desugared java.util.stream.LongStream, as the type that Stream's signatures name.
 */
public interface LongStream {
}
