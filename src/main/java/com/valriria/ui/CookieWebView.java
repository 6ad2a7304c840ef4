/*
 * Hidden WebView that copies the SDK's cookies for a URL into the platform CookieManager, loads
 * the URL, and then removes itself from its parent. The constructor turns off caching and hides
 * the view. loadUrl syncs cookies, shrinks the view to zero size and makes it visible.
 * onPageFinished then detaches it. The view must already have layout params, normally from being
 * added to a parent, before loadUrl runs.
 */
package com.valriria.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valriria.core.network.SdkInitializer;

import java.net.HttpCookie;
import java.net.URI;

/**
 * 隱藏的 WebView：載入網址前，先把 SdkInitializer.cookieManager 裡屬於該網址的 cookies 同步到 WebView 的 CookieManager，
 * 頁面載入完成後從父 view 移除自己。
 */

public class CookieWebView extends WebView {

    public CookieWebView(Context context) {

        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebViewClient(new PageFinishedClient());

        setVisibility(View.GONE);

    }

    @Override
    public void loadUrl(String url) {
        syncCookies(getContext(), url);
        // getLayoutParams() is null until the view has layout params, so calling loadUrl before
        // the view is attached to a parent throws here.
        getLayoutParams().width = 0;
        getLayoutParams().height = 0;
        setVisibility(View.VISIBLE);
        super.loadUrl(url);
    }

    private final class PageFinishedClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // After removal getParent() is null, so a later finish callback for the same view does
            // nothing instead of failing the cast.
            if (getContext() != null && view != null && view.getParent() != null) {

                ((ViewGroup)view.getParent()).removeView(view);

            }

        }

    }

    /**
     * createInstance must run before CookieSyncManager.getInstance() below, which needs an
     * existing instance.
     */
    private void syncCookies(Context context, String url) {

        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);

        // Only each cookie's name=value pair is copied, so domain, path and expiry attributes are
        // not carried over. An empty store adds nothing and skips the sync.
        for (HttpCookie cookie: SdkInitializer.cookieManager.getCookieStore().get(URI.create(url))) {

            cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue());
            CookieSyncManager.getInstance().sync();

        }

    }

}
