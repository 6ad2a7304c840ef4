/*
 * Android permission constants with their manifest permission strings; getShortName gives a
 * lowercase label for three of them.
 */
package com.valriria.c;

public enum PermissionType {
    VIBRATE("android.permission.VIBRATE"),
    ALBUM("android.permission.READ_EXTERNAL_STORAGE"),
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
    CAMERA("android.permission.CAMERA");

    private String value;

    PermissionType(String keyValue) {
        value = keyValue;
    }

    public String getValue() {
        return value;
    }

    public String getShortName() {
        if (this == PermissionType.VIBRATE) return "vibrate";
        else if (this == PermissionType.ALBUM) return "album";
        else if (this == PermissionType.CAMERA) return "camera";

        // WRITE_EXTERNAL_STORAGE has no short form and falls back to the constant name.
        return this.toString();
    }

}
