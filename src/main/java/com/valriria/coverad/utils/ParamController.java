package com.valriria.coverad.utils;

import android.content.Context;
import android.net.Uri;

import com.valriria.c.SdkConstant;

/**
 * Builds the cover-ad server's form bodies (application/x-www-form-urlencoded). a(Context) sets up
 * the shared instance that a() returns.
 */
public class ParamController {
    private static ParamController instance = new ParamController("");

    private String packageName;

    private ParamController(String packageName) {
        this.packageName = packageName;
    }

    public static ParamController a(Context context) {
        instance = new ParamController(context.getPackageName());
        return instance;
    }

    public static ParamController a() {
        return instance;
    }

    /**
     * The ad request.
     */
    public String a(String appId, String appKey, String advertisingId) {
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
    public String a(AdData adData) {
        return report(adData).build().getEncodedQuery();
    }

    /**
     * The click report.
     */
    public String b(AdData adData) {
        return a(adData);
    }

    /**
     * The action report.
     */
    public String a(AdData adData, String actionType) {
        return report(adData).appendQueryParameter("action", actionType).build().getEncodedQuery();
    }

    private Uri.Builder report(AdData adData) {
        return new Uri.Builder()
                .appendQueryParameter("pid", adData.k())
                .appendQueryParameter("appId", adData.c())
                .appendQueryParameter("appKey", adData.d())
                .appendQueryParameter("advertisingId", adData.e());
    }
}
