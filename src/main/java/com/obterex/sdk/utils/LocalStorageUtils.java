package com.obterex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obterex.sdk.tool.util.FPTool;

/**
 * Values the SDK keeps on the device, in the app's preferences.
 */
public class LocalStorageUtils {

    private static final String PREFS_NAME = "obterex_sdk_local_storage";

    private static SharedPreferences preferences() {
        return FPTool.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when nothing is saved under key.
     */
    public static String getSubscriptionLocalSave(String key) {
        return preferences().getString(key, null);
    }

    public static void saveSubscriptionToLocal(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
