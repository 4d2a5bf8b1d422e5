package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Intent;

import com.lorlabex.tools.VTools;
import com.milavia.sdk.base.permissions.FPPermissionActivity;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for permissions through FPPermissionActivity and hands its result back to the caller.
 */
public class FunPermissionsUtil {

    public interface PermissionCallback {
        /**
         * @param result each type with its state: 1 granted, 0 not granted, -1 denied for good
         */
        void onResult(Map<FPermissionType, Integer> result);
    }

    private static final Map<Integer, PermissionCallback> callbacks = new HashMap<>();

    /**
     * Starts the permission screen with the param; the callback gets its result once.
     */
    public static void requestPermissions(Activity activity, FPPermissionParam param, PermissionCallback callback) {
        int code = VTools.getId();
        callbacks.put(code, callback);
        Intent intent = new Intent(activity, FPPermissionActivity.class);
        intent.putExtra(FPPermissionActivity.PERMISSION_PARAM, param);
        intent.putExtra(FPPermissionActivity.PERMISSION_CODE, code);
        activity.startActivity(intent);
    }

    /**
     * Called by FPPermissionActivity when it is done: hands the result to the callback registered
     * under the code and forgets it.
     */
    public static void callbackPermissions(int code, Map<FPermissionType, Integer> result) {
        PermissionCallback callback = callbacks.remove(code);
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
