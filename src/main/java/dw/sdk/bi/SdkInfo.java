/*
 * Exposes this module's BuildConfig identity: print logs name, version and gcid, and sdkVersion
 * returns the version.
 */
package dw.sdk.bi;

import android.util.Log;

public final class SdkInfo {

    public static void print() {
        // Any Throwable from logging is swallowed.
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable ignored) {
        }
    }

    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }
}
