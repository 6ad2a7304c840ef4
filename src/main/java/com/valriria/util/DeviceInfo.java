package com.valriria.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The permission checker (AdRequest2 names it permissionChecker).
 */
public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
