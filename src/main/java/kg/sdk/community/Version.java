package kg.sdk.community;

import android.util.Log;

public final class Version {
    /**
     * Logs name, version and GCID; any Throwable is swallowed, so print never throws.
     */
    public static void print() {
        try {
            final String moduleName = "sdk-community";
            final String sdkVersion = BuildConfig.SDK_VERSION;
            Log.d(
                    "sdk-log-version",
                    "module: " + moduleName + "; sdkVersion: " + sdkVersion + "; gcid: " + BuildConfig.GCID
            );
        } catch (final Throwable ignored) {

        }
    }
}
