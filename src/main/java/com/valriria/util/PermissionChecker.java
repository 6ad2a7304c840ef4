/*
 * Checks a permission name against the app's grants with checkCallingOrSelfPermission; only
 * PERMISSION_GRANTED counts as held, so a denied or undeclared permission gives false.
 */
package com.valriria.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the app holds a permission.
 */
public class PermissionChecker {
    private Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
