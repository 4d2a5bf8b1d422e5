/*
 * Declares a pipeline over elements of type T. Methods that return a Stream or a primitive stream
 * add a stage, and the others consume the elements to produce a result. Only toList has a body,
 * built on toArray, so implementations supply every other operation.
 */
package j$.util.stream;

import j$.util.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

public interface Stream<T>
  extends BaseStream<T, Stream<T>>
{
  /**
   * Returns true on an empty stream without calling the predicate.
   */
  boolean allMatch(Predicate<? super T> predicate);
  
  /**
   * Returns false on an empty stream.
   */
  boolean anyMatch(Predicate<? super T> predicate);
  
  <R, A> R collect(Collector<? super T, A, R> collector);
  
  <R> R collect(Supplier<R> supplier, BiConsumer<R, ? super T> accumulator, BiConsumer<R, R> combiner);
  
  long count();
  
  Stream<T> distinct();
  
  Stream<T> dropWhile(Predicate<? super T> predicate);
  
  Stream<T> filter(Predicate<? super T> predicate);
  
  /**
   * Unlike findFirst, it may return any element rather than the first in encounter order.
   */
  Optional<T> findAny();
  
  Optional<T> findFirst();
  
  <R> Stream<R> flatMap(Function<? super T, ? extends Stream<? extends R>> mapper);
  
  DoubleStream flatMapToDouble(Function<? super T, ? extends DoubleStream> mapper);
  
  IntStream flatMapToInt(Function<? super T, ? extends IntStream> mapper);
  
  LongStream flatMapToLong(Function<? super T, ? extends LongStream> mapper);
  
  void forEach(Consumer<? super T> action);
  
  void forEachOrdered(Consumer<? super T> action);
  
  Stream<T> limit(long maxSize);
  
  <R> Stream<R> map(Function<? super T, ? extends R> mapper);
  
  DoubleStream mapToDouble(ToDoubleFunction<? super T> mapper);
  
  IntStream mapToInt(ToIntFunction<? super T> mapper);
  
  LongStream mapToLong(ToLongFunction<? super T> mapper);
  
  /**
   * Yields an empty Optional when the stream has no elements.
   */
  Optional<T> max(Comparator<? super T> comparator);
  
  Optional<T> min(Comparator<? super T> comparator);
  
  boolean noneMatch(Predicate<? super T> predicate);
  
  Stream<T> peek(Consumer<? super T> action);
  
  /**
   * Yields an empty Optional for an empty stream; a single element is returned without calling the
   * accumulator.
   */
  Optional<T> reduce(BinaryOperator<T> accumulator);
  
  /**
   * An empty stream returns identity unchanged.
   */
  T reduce(T identity, BinaryOperator<T> accumulator);
  
  <U> U reduce(U identity, BiFunction<U, ? super T, U> accumulator, BinaryOperator<U> combiner);
  
  Stream<T> skip(long n);
  
  Stream<T> sorted();
  
  Stream<T> sorted(Comparator<? super T> comparator);
  
  Stream<T> takeWhile(Predicate<? super T> predicate);
  
  Object[] toArray();
  
  <A> A[] toArray(IntFunction<A[]> generator);
  
  /**
   * Copies the toArray result into a new ArrayList before wrapping it, so the returned list can't
   * be modified and doesn't share that array.
   */
  default List<T> toList() {
    return Collections.unmodifiableList(new ArrayList(Arrays.asList(toArray())));
  }
}
