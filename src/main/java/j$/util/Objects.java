package j$.util;

import java.util.Arrays;

/**
 * The desugared java.util.Objects: the null-safe helpers that FPCrashView calls.
 */
public final class Objects {
    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
