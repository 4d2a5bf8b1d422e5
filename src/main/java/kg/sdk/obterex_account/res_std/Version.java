package kg.sdk.obterex_account.res_std;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            // Every module logs under one tag, told apart by its name.
            Log.d(
                    "sdk-log-version",
                    "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID
            );
        } catch (final Throwable ignored) {

        }
    }
}
