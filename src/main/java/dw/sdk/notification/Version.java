/*
 * Logs the module name, SDK version and build id from BuildConfig at debug level, and swallows any
 * failure.
 */
package dw.sdk.notification;

import android.util.Log;

public class Version {

    public static void print() {
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable ignored) {
        }
    }
}
