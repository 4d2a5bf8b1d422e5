package j$.util.stream;

/**
 * The desugared java.util.stream.BaseStream, as the supertype that Stream's declaration names.
 */
public interface BaseStream<T, S extends BaseStream<T, S>> {
}
