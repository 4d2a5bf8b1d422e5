package com.obterex.sdk.tool.log;

import com.lorlabex.tools.KGLog;

/**
 * The SDK's log under one tag. With arguments, the message is formatted with
 * java.text.MessageFormat ({0}, {1}, ...); a Throwable given as the last argument is logged with
 * its stack trace.
 */
public final class FunLog {
    private static final String TAG = "sdk-log";

    private FunLog() {
    }

    public static void i(String msg, Object... args) {
        KGLog.i_F(TAG, msg, args);
    }

    public static void w(String msg, Object... args) {
        KGLog.w_F(TAG, msg, args);
    }

    public static void e(String msg, Object... args) {
        KGLog.e_F(TAG, msg, args);
    }
}
