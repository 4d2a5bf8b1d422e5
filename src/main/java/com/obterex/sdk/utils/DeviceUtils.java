package com.obterex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device helpers.
 */
public class DeviceUtils {

    private static final String PREFS_NAME = "obterex_sdk_device";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * A random id made on the first call and kept in the preferences, so it stays the same until
     * the app's data is cleared.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }
}
