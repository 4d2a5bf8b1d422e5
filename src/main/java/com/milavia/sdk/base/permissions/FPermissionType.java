package com.milavia.sdk.base.permissions;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

/**
 * A permission group that FPPermissionActivity can ask for. The code is the request code handed to
 * the system and the key of the activity's queue, so each type has its own.
 */
public class FPermissionType extends PermissionHandle {

    /**
     * Reading (and, before Android 13, writing) pictures and videos on shared storage.
     */
    public static final FPermissionType PERMISSION_STORAGE = new FPermissionType("PERMISSION_STORAGE", 101,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

    public static final FPermissionType PERMISSION_CAMERA = new FPermissionType("PERMISSION_CAMERA", 102,
            Manifest.permission.CAMERA);

    private static final FPermissionType[] VALUES = {PERMISSION_STORAGE, PERMISSION_CAMERA};

    public final String name;
    public final int code;

    private FPermissionType(String name, int code, String... permissions) {
        super(permissions);
        this.name = name;
        this.code = code;
    }

    /**
     * @return 0 when the system will answer through onRequestPermissionsResult, -1 when nothing was requested
     */
    public int requestPermissions(Activity activity) {
        return requestPermissions(code, activity);
    }

    /**
     * @return the type whose code is this request code, or null
     */
    public static FPermissionType getPermissionType(int code) {
        for (FPermissionType type : VALUES) {
            if (type.code == code) return type;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
