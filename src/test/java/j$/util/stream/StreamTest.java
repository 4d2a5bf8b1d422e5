package j$.util.stream;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StreamTest {

    @Test
    public void toListIsAnUnmodifiableCopyOfToArrayKeepingNulls() {
        Object[] array = {"a", null, "b"};
        Stream<?> stream = (Stream<?>) Proxy.newProxyInstance(Stream.class.getClassLoader(), new Class<?>[]{Stream.class},
                (proxy, method, args) -> method.getName().equals("toArray") ? array : InvocationHandler.invokeDefault(proxy, method, args));
        List<?> list = stream.toList();
        array[0] = "changed";
        assertEquals(Arrays.asList("a", null, "b"), list);
        assertThrows(UnsupportedOperationException.class, () -> list.remove(0));
    }
}
