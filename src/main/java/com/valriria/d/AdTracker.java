package com.valriria.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valriria.b.BaseAdData;
import com.valriria.b.JsonAdData;
import com.valriria.util.AdLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports ad events to the ad's tracking URLs, each in a GET on its own thread. onDone (may be
 * null) runs on the main thread once the report ends, whether it succeeded or not.
 */
public class AdTracker {

    public static void reportClick(Context context, JsonAdData adInfo, Runnable onDone) {
        send(adInfo.clickTrackingUrl, onDone);
    }

    /**
     * The exposure URL, which AdResponse.fillAdInfo leaves in pid.
     */
    public static void reportImpression(Context context, BaseAdData adInfo, Runnable onDone) {
        send(adInfo.pid, onDone);
    }

    /**
     * A request has no URL of its own to report to; it is logged.
     */
    public static void reportRequest(Context context, String token) {
        AdLog.debug("AdTracker", "Ad request answered for uuid " + token);
    }

    private static void send(final String url, final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (url != null && !url.isEmpty()) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        AdLog.log("AdTracker", url + " -> " + connection.getResponseCode());
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    AdLog.logException(e);
                }
                if (onDone != null) {
                    new Handler(Looper.getMainLooper()).post(onDone);
                }
            }
        }).start();
    }
}
