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

public abstract interface Stream<T>
  extends BaseStream<T, Stream<T>>
{
  public abstract boolean allMatch(Predicate<? super T> paramPredicate);
  
  public abstract boolean anyMatch(Predicate<? super T> paramPredicate);
  
  public abstract <R, A> R collect(Collector<? super T, A, R> paramCollector);
  
  /**
   * The last BiConsumer merges two partial containers, so it must give the same result however the
   * elements were split.
   */
  public abstract <R> R collect(Supplier<R> paramSupplier, BiConsumer<R, ? super T> paramBiConsumer1, BiConsumer<R, R> paramBiConsumer2);
  
  public abstract long count();
  
  public abstract Stream<T> distinct();
  
  public abstract Stream<T> dropWhile(Predicate<? super T> paramPredicate);
  
  public abstract Stream<T> filter(Predicate<? super T> paramPredicate);
  
  public abstract Optional<T> findAny();
  
  public abstract Optional<T> findFirst();
  
  public abstract <R> Stream<R> flatMap(Function<? super T, ? extends Stream<? extends R>> paramFunction);
  
  public abstract DoubleStream flatMapToDouble(Function<? super T, ? extends DoubleStream> paramFunction);
  
  public abstract IntStream flatMapToInt(Function<? super T, ? extends IntStream> paramFunction);
  
  public abstract LongStream flatMapToLong(Function<? super T, ? extends LongStream> paramFunction);
  
  public abstract void forEach(Consumer<? super T> paramConsumer);
  
  public abstract void forEachOrdered(Consumer<? super T> paramConsumer);
  
  public abstract Stream<T> limit(long paramLong);
  
  public abstract <R> Stream<R> map(Function<? super T, ? extends R> paramFunction);
  
  public abstract DoubleStream mapToDouble(ToDoubleFunction<? super T> paramToDoubleFunction);
  
  public abstract IntStream mapToInt(ToIntFunction<? super T> paramToIntFunction);
  
  public abstract LongStream mapToLong(ToLongFunction<? super T> paramToLongFunction);
  
  public abstract Optional<T> max(Comparator<? super T> paramComparator);
  
  public abstract Optional<T> min(Comparator<? super T> paramComparator);
  
  public abstract boolean noneMatch(Predicate<? super T> paramPredicate);
  
  public abstract Stream<T> peek(Consumer<? super T> paramConsumer);
  
  /**
   * Gives an empty Optional when the stream has no elements.
   */
  public abstract Optional<T> reduce(BinaryOperator<T> paramBinaryOperator);
  
  /**
   * An empty stream returns the identity as is, so combining it with any element must leave that
   * element unchanged.
   */
  public abstract T reduce(T paramT, BinaryOperator<T> paramBinaryOperator);
  
  public abstract <U> U reduce(U paramU, BiFunction<U, ? super T, U> paramBiFunction, BinaryOperator<U> paramBinaryOperator);
  
  public abstract Stream<T> skip(long paramLong);
  
  public abstract Stream<T> sorted();
  
  public abstract Stream<T> sorted(Comparator<? super T> paramComparator);
  
  public abstract Stream<T> takeWhile(Predicate<? super T> paramPredicate);
  
  public abstract Object[] toArray();
  
  public abstract <A> A[] toArray(IntFunction<A[]> paramIntFunction);
  
  /**
   * Copies toArray() into a new ArrayList, so later writes to that array never reach the result.
   * The wrapper makes add, set and remove throw UnsupportedOperationException. Null elements are
   * kept, since Arrays.asList and ArrayList accept them.
   */
  public default List<T> toList() {
    return Collections.unmodifiableList(new ArrayList(Arrays.asList(toArray())));
  }
}
