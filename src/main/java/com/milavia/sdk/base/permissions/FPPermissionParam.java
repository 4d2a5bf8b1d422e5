package com.milavia.sdk.base.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The permissions to ask for, in order, each with its state: 1 granted, 0 not granted, -1 denied
 * for good (or not requested). Handed to FPPermissionActivity and returned to the caller.
 */
public class FPPermissionParam implements Parcelable {
    public final Map<FPermissionType, Integer> permissions = new LinkedHashMap<>();

    /**
     * Each type starts with its current state, so those already granted are not asked for again.
     */
    public FPPermissionParam(FPermissionType... types) {
        for (FPermissionType type : types) {
            permissions.put(type, type.checkPermission());
        }
    }

    protected FPPermissionParam(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            FPermissionType type = FPermissionType.getPermissionType(in.readInt());
            int state = in.readInt();
            if (type != null) permissions.put(type, state);
        }
    }

    /**
     * Marks the type as granted.
     */
    public void updatePermissionState(FPermissionType type) {
        updatePermissionState(type, 1);
    }

    public void updatePermissionState(FPermissionType type, int state) {
        permissions.put(type, state);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(permissions.size());
        for (Map.Entry<FPermissionType, Integer> entry : permissions.entrySet()) {
            dest.writeInt(entry.getKey().code);
            dest.writeInt(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FPPermissionParam> CREATOR = new Creator<FPPermissionParam>() {
        @Override
        public FPPermissionParam createFromParcel(Parcel in) {
            return new FPPermissionParam(in);
        }

        @Override
        public FPPermissionParam[] newArray(int size) {
            return new FPPermissionParam[size];
        }
    };

    @Override
    public String toString() {
        return "FPPermissionParam" + permissions;
    }
}
