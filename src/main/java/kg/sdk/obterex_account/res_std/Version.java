package kg.sdk.obterex_account.res_std;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            // Same text as SDK_NAME; every module logs under one tag, told apart by this name.
            final String moduleName = "obterex-account-res-std";
            final String sdkVersion = BuildConfig.SDK_VERSION;
            Log.d(
                    "sdk-log-version",
                    "module: " + moduleName + "; sdkVersion: " + sdkVersion + "; gcid: " + BuildConfig.GCID
            );
        } catch (final Throwable ignored) {

        }
    }
}
