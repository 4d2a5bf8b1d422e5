/*
 * Logs this module's name, SDK version and gcid from BuildConfig as one debug line.
 */
package kg.sdk.community;

import android.util.Log;

public final class Version {
    public static void print() {
        // Any Throwable from logging is swallowed, so callers never see a failure.
        try {
            Log.d(
                    "sdk-log-version",
                    "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID
            );
        } catch (final Throwable ignored) {

        }
    }
}
