package com.lorlabex.tools;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Log facade over android.util.Log. The plain methods append the extra arguments to the message;
 * the *_F methods format the message with java.text.MessageFormat ({0}, {1}, ...). In both, a
 * Throwable given as the last argument is logged with its stack trace.
 */
public final class KGLog {
    private static final String TAG = "KGLog";

    private KGLog() {
    }

    /**
     * Whether debug output is on (the log level of the "KGLog" tag is DEBUG or lower).
     */
    public static boolean isLogD() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, join(msg, args), throwable(args));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, join(msg, args), throwable(args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, join(msg, args), throwable(args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, join(msg, args), throwable(args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, join(msg, args), throwable(args));
    }

    public static void v_F(String tag, String pattern, Object... args) {
        Log.v(tag, format(pattern, args), throwable(args));
    }

    public static void d_F(String tag, String pattern, Object... args) {
        Log.d(tag, format(pattern, args), throwable(args));
    }

    public static void i_F(String tag, String pattern, Object... args) {
        Log.i(tag, format(pattern, args), throwable(args));
    }

    public static void w_F(String tag, String pattern, Object... args) {
        Log.w(tag, format(pattern, args), throwable(args));
    }

    public static void e_F(String tag, String pattern, Object... args) {
        Log.e(tag, format(pattern, args), throwable(args));
    }

    private static String join(String msg, Object[] args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        if (args != null) {
            for (Object arg : args) {
                if (!(arg instanceof Throwable)) {
                    sb.append(arg);
                }
            }
        }
        return sb.toString();
    }

    private static String format(String pattern, Object[] args) {
        if (args == null || args.length == 0) {
            return String.valueOf(pattern);
        }
        return MessageFormat.format(pattern, args);
    }

    private static Throwable throwable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
