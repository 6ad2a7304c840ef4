/*
 * Loads one interstitial ad and opens it full screen. loadAd checks the ad unit and the network,
 * gets the advertising id, then builds and runs the ad request on a HandlerThread of its own.
 * onAdResponse parses the answer and, for an image ad, downloads the picture first. Every outcome
 * of one load goes through loaded or fail, which post to the main thread and share that load's
 * AtomicBoolean, so at most one of them reaches the listener. show needs a finished load and
 * publishes the ad in the static showing field that ValririaInterstitialActivity reads; the
 * activity then calls onClick and onClosed back on it.
 */
package com.valriria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.valriria.b.WebAdData;
import com.valriria.c.AdType;
import com.valriria.c.ErrorCode;
import com.valriria.c.HttpMethod;
import com.valriria.core.network.SdkInitializer;
import com.valriria.d.AdTracker;
import com.valriria.d.ClickReporter;
import com.valriria.identifier.AdvertisingIdCallback;
import com.valriria.identifier.AdvertisingIdFetcher;
import com.valriria.model.InterstitialResponse;
import com.valriria.network.AdRequester;
import com.valriria.network.HttpRequest;
import com.valriria.network.ImageRequest;
import com.valriria.network.ResponseCallback;
import com.valriria.util.DeviceInfo;
import com.valriria.util.AdLog;
import com.valriria.util.SensorChecker;
import com.valriria.util.PermissionChecker;
import com.valriria.util.ScreenInfo;

import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full-screen (CPM) ad. loadAd asks the ad server and reports exactly one of onAdLoaded and
 * onAdFailLoaded per call; show opens the loaded ad once in ValririaInterstitialActivity, and
 * onAdClosed follows when the user closes it. Listener calls come on the main thread.
 */
public class ValririaInterstitialAD {
    /**
     * The ad that ValririaInterstitialActivity shows; null when none is on screen.
     */
    static ValririaInterstitialAD showing;

    /**
     * Used to build requests and to start the activity and click intents; when it is not an
     * Activity, those intents get FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Empty until setAdUnit is called, so loadAd fails with ERROR_ID_NULL before then.
     */
    private String appId = "", appKey = "";
    private boolean frequencyLock = false;
    private ValririaADListener adListener;
    private DeviceInfo deviceInfo;
    private ScreenInfo screenInfo;
    private AdRequester adRequester;
    /**
     * Made on the first loadAd that passes its checks and reused by later loads. destroy quits and
     * clears it, so a load after destroy starts a fresh thread.
     */
    private HandlerThread requestThread;
    /**
     * Listener calls are posted through this handler, so they run on the main thread whichever
     * thread produced the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True only between a successful load and the next show, loadAd or destroy; show does nothing
     * while it is false.
     */
    private boolean ready = false;
    /**
     * The parsed ad of the last successful load; show reports its impression and onClick reads its
     * flags and urls.
     */
    WebAdData adInfo;
    /**
     * The creative: an image ad's picture, else null and the page at url shows.
     */
    Bitmap image;
    /**
     * The creative URL chosen in onAdResponse; the activity loads it in a WebView when image is
     * null.
     */
    String url;

    /**
     * One PermissionChecker is shared by the device info and the request builder.
     */
    public ValririaInterstitialAD(Context context) {
        this.context = context;
        PermissionChecker permissionChecker = new PermissionChecker(context);
        deviceInfo = new DeviceInfo(context, permissionChecker);
        screenInfo = new ScreenInfo(context);
        adRequester = new AdRequester(context, permissionChecker, deviceInfo, new SensorChecker(context), screenInfo);
        SdkInitializer.init(context);
    }

    /**
     * Both values are trimmed, so an id of only spaces becomes empty and makes loadAd fail with
     * ERROR_ID_NULL.
     */
    public void setAdUnit(String appId, String appKey) {
        this.appId = appId.trim();
        this.appKey = appKey.trim();
    }

    /**
     * Sent with each request as appRequest=Y, so the ad server caps how often this app gets an ad.
     */
    public void setFrequencyLock(boolean lock) {
        frequencyLock = lock;
    }

    public void setAdListener(ValririaADListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        // A new flag per call, shared by every path of this load, so only the first of its results
        // is reported.
        final AtomicBoolean answered = new AtomicBoolean();
        // Cleared first so the previous ad cannot be shown while this load runs or after it fails.
        ready = false;
        if (appId.isEmpty() || appKey.isEmpty()) {
            fail(answered, ErrorCode.ERROR_ID_NULL);
        } else if (!deviceInfo.isNetworkAvailable()) {
            fail(answered, ErrorCode.ERROR_CONNECTION);
        } else {
            if (requestThread == null) {
                requestThread = new HandlerThread("ValririaInterstitialAD");
                requestThread.start();
            }
            // HttpRequest answers on the Looper of the thread that executes it, and blocks it.
            final Handler requestHandler = new Handler(requestThread.getLooper());
            // The request waits for the advertising id; the callback only posts the work to the
            // request thread, whatever thread the callback itself comes on.
            AdvertisingIdFetcher.fetch(context, new AdvertisingIdCallback() {
                @Override
                public void onResult(final String advertisingId) {
                    requestHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestAd(answered, advertisingId);
                        }
                    });
                }
            });
        }
    }

    private void requestAd(final AtomicBoolean answered, String advertisingId) {
        HttpRequest request = adRequester.createRequest(appId, appKey, advertisingId, frequencyLock);
        // A null request means no request could be built, and it is reported as ERROR_SERVICE.
        if (request == null) {
            fail(answered, ErrorCode.ERROR_SERVICE);
            return;
        }
        request.setCallback(new ResponseCallback() {
            @Override
            public void onFail(String message) {
                // The cause is only logged; the listener gets the generic connection message.
                AdLog.error("ValririaInterstitialAD", message);
                fail(answered, ErrorCode.ERROR_CONNECTION);
            }

            @Override
            public void onSuccess(int code, String body) {
                onAdResponse(answered, code, body);
            }
        });
        request.execute();
    }

    private void onAdResponse(final AtomicBoolean answered, int code, String body) {
        // Only 200 counts as an answer; any other status, even another 2xx, is reported as
        // ERROR_SERVICE.
        if (code != 200) {
            fail(answered, ErrorCode.ERROR_SERVICE);
            return;
        }
        // An empty body means the server has no ad for this unit.
        if (body == null || body.isEmpty()) {
            fail(answered, ErrorCode.ERROR_JSON_EMPTY);
            return;
        }
        final WebAdData data;
        try {
            // A parse error of any exception type becomes ERROR_DATA.
            data = new InterstitialResponse(body).toInterstitialInfo();
        } catch (Exception e) {
            AdLog.logException(e);
            fail(answered, ErrorCode.ERROR_DATA);
            return;
        }
        // The picture URL depends on orientation: subtitle in portrait, actionText in landscape.
        // When that one is empty, title is used; for example, a portrait screen with an empty
        // subtitle and title "x" gives creativeUrl "x".
        String pictureUrl = screenInfo.isPortrait() ? data.subtitle : data.actionText;
        final String creativeUrl = pictureUrl.isEmpty() ? data.title : pictureUrl;
        // Web and video ads need no download, so they load with a null bitmap, which makes the
        // activity show url in a WebView.
        if (data.adType == AdType.InsterstitialWeb || data.adType == AdType.InsterstitialVideo) {
            loaded(answered, data, null, creativeUrl);
        } else {
            // An image ad is shown only once its picture is here.
            try {
                // A malformed creativeUrl throws from new URL and ends in the catch below as
                // ERROR_DATA.
                new ImageRequest(context, HttpMethod.GET, new URL(creativeUrl)).setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, Bitmap bitmap) {
                        loaded(answered, data, bitmap, creativeUrl);
                    }

                    // A body that did not decode as a picture counts as a data error, not a
                    // network error.
                    @Override
                    public void onSuccess(int code, String notAnImage) {
                        fail(answered, ErrorCode.ERROR_DATA);
                    }

                    @Override
                    public void onFail(String message) {
                        fail(answered, ErrorCode.ERROR_CONNECTION);
                    }
                }).execute();
            } catch (Exception e) {
                AdLog.logException(e);
                fail(answered, ErrorCode.ERROR_DATA);
            }
        }
    }

    private void loaded(final AtomicBoolean answered, final WebAdData data, final Bitmap bitmap, final String creativeUrl) {
        // Runs on the main thread, so the fields below and ready change there, and the listener
        // sees them already set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result that arrives after this load has already reported is dropped.
                if (answered.getAndSet(true))
                    return;
                adInfo = data;
                image = bitmap;
                url = creativeUrl;
                // Only here does ready become true, which enables show.
                ready = true;
                AdLog.debug("ValririaInterstitialAD", "Success");
                if (adListener != null)
                    adListener.onAdLoaded("Success");
            }
        });
    }

    private void fail(final AtomicBoolean answered, final ErrorCode error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same guard as in loaded: a failure after a result, or a second failure, is
                // dropped, and ready stays false.
                if (answered.getAndSet(true))
                    return;
                AdLog.error("ValririaInterstitialAD", error.getMessage());
                if (adListener != null)
                    adListener.onAdFailLoaded(error.getMessage());
            }
        });
    }

    /**
     * Shows the loaded ad; does nothing when none is loaded or it was shown already.
     */
    public void show() {
        if (!ready)
            return;
        // This makes show one-shot per load: a second call does nothing until another load
        // succeeds.
        ready = false;
        // Set before the activity starts, because its onCreate reads this static field and
        // finishes at once when it is null.
        showing = this;
        // The impression is reported when the ad is shown, not when it loads, and nothing waits
        // for the report.
        AdTracker.reportImpression(context, adInfo, null);
        Intent intent = new Intent(context, ValririaInterstitialActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A tap on the ad: opens the first link the ad enables (download, link, phone, Facebook, LINE).
     */
    void onClick() {
        // A non-clickable ad ignores taps without telling the listener.
        if (!adInfo.clickable)
            return;
        if (adListener != null)
            adListener.onAdClicked();
        // flags and urls are read by the same index: the first true flag picks its URL, so flags
        // {false, true, ...} open urls[1]. When no flag is set, the listener has still heard
        // onAdClicked but nothing opens.
        for (int i = 0; i < adInfo.flags.length; i++) {
            if (adInfo.flags[i]) {
                new ClickReporter(context).open(adInfo.urls[i]);
                return;
            }
        }
    }

    /**
     * The ad's activity is closing; the host resumes after this.
     */
    void onClosed() {
        // Only the ad currently showing reports. Because showing is cleared, a second close call
        // from the same activity does nothing.
        if (showing != this)
            return;
        showing = null;
        if (adListener != null)
            adListener.onAdClosed();
    }

    public void destroy() {
        // With the listener gone, the results of a load still in flight reach nobody.
        adListener = null;
        ready = false;
        if (requestThread != null) {
            // quitSafely lets the looper finish messages already due, then stops it; requests
            // posted after that do not run.
            requestThread.quitSafely();
            requestThread = null;
        }
    }
}
