/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here), the client of the
 * Twitter sign-in service: only the members that ObterexTwitterHelper uses.
 * DefaultLogger: writes to the Android log the messages at or above its level.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {
    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    public void log(int priority, String tag, String msg) {
        if (priority >= level) {
            Log.println(priority, tag, msg);
        }
    }
}
