/*
 * Reads device and network facts through Android system services. Model and OS release come from
 * Build and need no instance, while connection type, operator and MAC address go through the
 * context and PermissionChecker given at construction. The permission-gated lookups check first
 * and return an empty string rather than calling the service. AdRequester reads these once in its
 * constructor, with each call in its own try.
 */
package com.valriria.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device and network facts sent with an ad request. Values that need a permission the app lacks
 * are empty.
 */
public class DeviceInfo {
    private Context context;
    private PermissionChecker permissionChecker;

    public DeviceInfo(Context context, PermissionChecker permissionChecker) {
        this.context = context;
        this.permissionChecker = permissionChecker;
    }

    public static String getDeviceId() {
        // The id sent is the model name from Build.MODEL, so every device of the same model
        // reports the same value.
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and both callers below
        // check for that.
        return manager.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        try {
            NetworkInfo info = getActiveNetwork();
            // A null info, meaning offline, or any exception from the service counts as
            // unavailable.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "wifi", "mobile", another type name in lower case, or "" when offline or not allowed.
     */
    public String getConnectType() {
        if (!permissionChecker.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE))
            return "";
        NetworkInfo info = getActiveNetwork();
        return info == null ? "" : info.getTypeName().toLowerCase();
    }

    public String getOperatorName() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public String getMacAddress() {
        if (!permissionChecker.hasPermission(Manifest.permission.ACCESS_WIFI_STATE))
            return "";
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.getConnectionInfo().getMacAddress();
    }
}
