package com.valriria.core.network;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Keeps the ad server's cookies: installs cookieManager as the process's CookieHandler (unless the
 * app set one), so HttpsURLConnection stores them and CookieWebView can copy them.
 */
public class SdkInitializer {
    public static final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public static synchronized void init(Context context) {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }
    }
}
