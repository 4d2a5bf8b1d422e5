package com.obterex.sdk.tool.log;

import android.util.Log;

import java.text.MessageFormat;

/**
 * The SDK's log, over android.util.Log under one tag. With arguments, the message is formatted
 * with java.text.MessageFormat ({0}, {1}, ...); a Throwable given as the last argument is logged
 * with its stack trace.
 */
public final class FunLog {
    private static final String TAG = "sdk-log";

    private FunLog() {
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args), throwable(args));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args), throwable(args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args), throwable(args));
    }

    private static String format(String msg, Object[] args) {
        if (args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        return MessageFormat.format(msg, args);
    }

    private static Throwable throwable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
