/*
 * Builds URL-encoded form bodies for the cover-ad server from a shared instance that holds the
 * app's package name. Until init runs, getInstance returns an instance whose package name is
 * empty. Each body is a Uri.Builder's encoded query. The report bodies share the pid, appId,
 * appKey and advertisingId fields, and the action report adds action last.
 */
package com.valriria.coverad.utils;

import android.content.Context;
import android.net.Uri;

import com.valriria.c.SdkConstant;

/**
 * Builds the cover-ad server's form bodies (application/x-www-form-urlencoded). init(Context) sets
 * up the shared instance that getInstance() returns.
 */
public class ParamController {
    /**
     * Starts with an empty package name so getInstance never returns null; init replaces it.
     */
    private static ParamController instance = new ParamController("");

    private String packageName;

    private ParamController(String packageName) {
        this.packageName = packageName;
    }

    public static ParamController init(Context context) {
        instance = new ParamController(context.getPackageName());
        return instance;
    }

    public static ParamController getInstance() {
        return instance;
    }

    /**
     * The ad request.
     */
    public String getRequestParams(String appId, String appKey, String advertisingId) {
        // appendQueryParameter percent-encodes each value, and getEncodedQuery joins the pairs as
        // key=value with &; for example, appId "a b" gives appId=a%20b.
        return new Uri.Builder()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("advertisingId", advertisingId)
                .appendQueryParameter("packageName", packageName)
                .appendQueryParameter("sdkVersion", SdkConstant.SDK_VERSION.getValue())
                .appendQueryParameter("os", "Android")
                .build().getEncodedQuery();
    }

    /**
     * The loaded report.
     */
    public String getLoadedParams(AdData adData) {
        return report(adData).build().getEncodedQuery();
    }

    /**
     * The click report.
     */
    public String getClickParams(AdData adData) {
        // The click report sends exactly the same fields as the loaded report.
        return getLoadedParams(adData);
    }

    /**
     * The action report.
     */
    public String getActionParams(AdData adData, String actionType) {
        return report(adData).appendQueryParameter("action", actionType).build().getEncodedQuery();
    }

    private Uri.Builder report(AdData adData) {
        return new Uri.Builder()
                .appendQueryParameter("pid", adData.getPid())
                .appendQueryParameter("appId", adData.getAppId())
                .appendQueryParameter("appKey", adData.getAppKey())
                .appendQueryParameter("advertisingId", adData.getAdvertisingId());
    }
}
