package kg.sdk.obterex_account;

import android.util.Log;

public final class Version {
    public static void print() {
        // Any Throwable is swallowed, so print never throws to its caller.
        try {
            // Same text as BuildConfig.SDK_NAME.
            final String moduleName = "obterex-account";
            final String sdkVersion = BuildConfig.SDK_VERSION;
            Log.d(
                    "sdk-log-version",
                    "module: " + moduleName + "; sdkVersion: " + sdkVersion + "; gcid: " + BuildConfig.GCID
            );
        } catch (final Throwable ignored) {

        }
    }
}
