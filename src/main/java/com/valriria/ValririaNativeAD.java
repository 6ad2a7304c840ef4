/*
 * A RelativeLayout that loads one native ad, exposes its JSON and turns a view supplied by the
 * caller into the ad's click and impression surface. loadAd checks the ids and the network,
 * fetches an advertising id, then requestAd sends the HTTP request whose response onAdResponse
 * parses into adInfo before setting loaded. registerView installs a touch listener that treats a
 * short tap as a click, which is reported through AdTracker before ClickReporter opens
 * adInfo.clickTarget. The impression and the tracking WebView each happen at most once, at
 * registration or at load, whichever comes second. setAdUnit must run before loadAd.
 */
package com.valriria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valriria.b.JsonAdData;
import com.valriria.c.ErrorCode;
import com.valriria.util.DeviceInfo;
import com.valriria.util.AdLog;
import com.valriria.d.AdTracker;
import com.valriria.util.SensorChecker;
import com.valriria.d.ClickReporter;
import com.valriria.util.PermissionChecker;
import com.valriria.util.ScreenInfo;
import com.valriria.core.network.SdkInitializer;
import com.valriria.model.NativeAdResponse;
import com.valriria.network.AdRequester;
import com.valriria.network.HttpRequest;
import com.valriria.network.ResponseCallback;
import com.valriria.identifier.AdvertisingIdCallback;
import com.valriria.identifier.AdvertisingIdFetcher;
import com.valriria.ui.CookieWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ValririaNativeAD extends RelativeLayout {

    /**
     * Set only by onAdResponse after a successful parse; loaded becomes true right after it is
     * assigned.
     */
    private JsonAdData adInfo;
    /**
     * Empty defaults make loadAd fail with ERROR_ID_NULL until setAdUnit supplies both ids.
     */
    private String adUnitId = "";
    private String adSlotId = "";
    /**
     * Holds the advertising id from AdvertisingIdFetcher; it is sent with the request and passed
     * to reportRequest.
     */
    private String responseToken = "";

    private boolean loaded = false;
    private boolean firstImpression = true;
    private boolean trackingAttached = false;
    /**
     * True while a click report is in flight; trackClick skips new reports until AdTracker runs
     * the callback that clears it.
     */
    private boolean clickPending = false;

    private DeviceInfo deviceInfo;
    private ScreenInfo screenInfo;
    private SensorChecker sensorChecker;
    private PermissionChecker permissionChecker;
    private ClickReporter clickReporter;
    private ValririaADListener adListener;
    private AdRequester adRequester;

    private Context context;

    /**
     * Remembered so onAdResponse can attach tracking and count the impression when the ad arrives
     * after the view was registered.
     */
    View registeredView = null;
    /**
     * Click
     */
    private void trackClick() {
        // An empty clickTrackingUrl skips the report, but handleClick still opens the click
        // target.
        if (!clickPending && !adInfo.clickTrackingUrl.isEmpty()) {
            clickPending = true;
            AdTracker.reportClick(context, adInfo, new Runnable() {
                @Override
                public void run() {
                    clickPending = false;
                }
            });
        }
    }

    /**
     * Impression
     */
    private void trackImpression() {
        // Reports at most one impression per instance, no matter how often this is called; none
        // before the ad has loaded.
        if (firstImpression && loaded) {
            AdTracker.reportImpression(context, adInfo, null);
            firstImpression = false;
        }
    }

    /**
     * Click View
     */
    private void trackView() {
        AdTracker.reportClick(context, adInfo, null);
    }

    /**
     * set tracking view
     * @param v
     */
    private void setTrackingView(View v) {
        // trackingAttached keeps both call sites from adding a second WebView. A view that is not
        // a ViewGroup throws in the cast; that is caught and logged, and the flag stays false.
        if (!trackingAttached && context != null) {
            try {
                ViewGroup view = (ViewGroup) v;
                CookieWebView webView = new CookieWebView(context);
                view.addView(webView);
                webView.loadUrl(adInfo.trackingUrl);
                trackingAttached = true;
            } catch (Exception e) {
                AdLog.printException(e);
            }
        }
    }

    /**
     * Set viewEvent
     * @param v
     */
    private void setViewEvent(View v){
        v.setClickable(true);
        // Replaces any touch listener already on the view.
        v.setOnTouchListener(new OnTouchListener() {

            private long lastEventTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                long t = event.getEventTime();
                // Events within 250 ms of the last accepted tap are consumed with no action, e.g.
                // lastEventTime 1000 and t 1200 are swallowed, t 1300 is not.
                if (Math.abs(lastEventTime - t) < 250) {
                    return true;
                }
                int y = Math.round(event.getY());
                int x = Math.round(event.getX());

                int historyY = y;
                int historyX = x;

                // Historical sample 0 is the oldest batched position in this event; with no
                // history both positions match and movement counts as zero.
                if (event.getHistorySize() > 0) {
                    historyY = Math.round(event.getHistoricalY(0));
                    historyX = Math.round(event.getHistoricalX(0));
                }

                // A tap is an ACTION_UP that moved under 3 px from that sample: x 100 to 102
                // passes, 100 to 103 does not. Returning false for other events leaves them to the
                // view's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP &&
                        Math.abs(x - historyX) < 3 &&
                        Math.abs(y - historyY) < 3) {
                    // A click recorded after this gesture went down means it was already handled.
                    if (lastEventTime > event.getDownTime()) {
                        return true;
                    }
                    handleClick();
                    lastEventTime = event.getEventTime();
                    return true;
                } else {
                    return false;
                }

            }
        });

        // Start tracking view events
        if (loaded && !adInfo.trackingUrl.isEmpty() && v != null) {
            setTrackingView(v);
        }

    }

    /**
     * Goes through the same path as a tap, so it does nothing until loaded.
     */
    public void buttonViewClick(){
         handleClick();
    }

    public JSONObject getData() {
        return adInfo.jsonData;
    }

    public boolean isReady() {
        return loaded;
    }

    public ValririaNativeAD(Context context) {
        super(context);
        this.context = context;
        // In the layout editor initComponents is skipped, so the helpers stay null.
        if (isInEditMode()) {
            return;
        }
        initComponents();
    }

    public ValririaNativeAD(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        initComponents();
    }

    public ValririaNativeAD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        initComponents();
    }

    /**
     * Ad Load
     */
    public void loadAd() {
        // Checks run in order: ids, then network, then the advertising id lookup.
        if (adUnitId.isEmpty() || adSlotId.isEmpty()) {
            notifyLoadFailed(ErrorCode.ERROR_ID_NULL.getMessage());
        } else {
            if (!deviceInfo.isNetworkAvailable()) {
                notifyLoadFailed(ErrorCode.ERROR_CONNECTION.getMessage());
            } else {
                // requestAd runs from the callback, so the request always carries the fetched id.
                AdvertisingIdFetcher.fetch(context, new AdvertisingIdCallback() {
                    @Override
                    public void onResult(String advertisingID) {
                        responseToken = advertisingID;
                        requestAd();
                    }
                });
            }
        }
    }

    /**
     * Register Custom view to ValririaNativeAD
     * @param v
     */
    public void registerView(View v) {
        setView(v);
    }

    /**
     * Set Listener to ValririaNativeAD
     * @param l
     */
    public void setAdListener(ValririaADListener l) {
        adListener = l;
    }

    /**
     * Set AdUnit AppID & SlotID
     *
     * @param unitId
     * @param slotId
     */
    public void setAdUnit(String unitId, String slotId) {
        // Trims both ids so stray whitespace cannot make a blank id pass the emptiness check in
        // loadAd.
        adUnitId = unitId.trim();
        adSlotId = slotId.trim();
    }

    /**
     * Custom Impression Set
     **/

    public void setImpression() {
        // The listener is told on every call, but trackImpression reports at most once and only
        // after load.
        if (adListener !=null){
            adListener.onAdImpression();
        }
        trackImpression();
    }

    /**
     * Custom Click Set
     **/

    public void sethandleClick() {
        // Unlike handleClick, this neither checks loaded nor opens the click target; it only
        // notifies and reports.
        if (adListener !=null){
            adListener.onAdClicked();
        }
        trackClick();
    }

    /**
     * Remove click handling from the View
     *
     * @param v
     */
    public void unregisterView(View v) {
        // Swaps in a listener that consumes nothing; registeredView and any attached tracking
        // WebView remain.
        if (v != null) {
            v.setClickable(false);
            v.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }

            });
        }
    }

    // private
    private void initComponents() {
        screenInfo = new ScreenInfo(context);
        permissionChecker = new PermissionChecker(context);
        // permissionChecker and deviceInfo are built first because deviceInfo and adRequester take
        // them.
        deviceInfo = new DeviceInfo(context,permissionChecker);
        sensorChecker = new SensorChecker(context);
        adRequester = new AdRequester(context,permissionChecker,deviceInfo,sensorChecker,screenInfo);
        SdkInitializer.init(context);
        clickReporter = new ClickReporter(context);
    }

    private void requestAd() {
        HttpRequest request = adRequester.createRequest(adUnitId, adSlotId, responseToken, false);
        request.setCallback(new ResponseCallback() {
            @Override
            public void onFail(String message) {
                super.onFail(message);
                // Every transport failure reaches the listener as ERROR_CONNECTION.
                notifyLoadFailed(ErrorCode.ERROR_CONNECTION.getMessage());
            }

            @Override
            public void onSuccess(int code, String adData) {
                super.onSuccess(code, adData);
                onAdResponse(code, adData);
                // The request is reported after the response is handled, whatever its status code.
                AdTracker.reportRequest(context, responseToken);
            }
        });
        request.execute();
    }


    public void setAdUnit(String unitId) {
        // Splits at the first pipe only: "abc|123" gives "abc" and "123", "a|b|c" gives "a" and
        // "b|c". Without a pipe the ids stay unchanged; no trimming here.
        if(unitId.contains("|")) {
            adUnitId = unitId.substring(0,unitId.indexOf("|"));
            adSlotId = unitId.substring(unitId.indexOf("|") + 1);
        }
    }

    private void onAdResponse(int responseCode, String adData) {
        boolean isParamError = false;
        String errorMessage = "";

        // Any status other than 200 becomes ERROR_SERVICE and skips parsing.
        switch (responseCode) {
            case 200:
                // success
                break;
            default:
                isParamError = true;
                errorMessage = ErrorCode.ERROR_SERVICE.getMessage();
                break;
        }

        if (isParamError) {
            notifyLoadFailed(errorMessage);
            return;
        }

        // check adData
        if (adData != null && adData.isEmpty()) {
            notifyLoadFailed(ErrorCode.ERROR_JSON_EMPTY.getMessage());
            return;
        }

        if (adData != null && !adData.isEmpty()) {
            try {
                // On a parse error loaded and any earlier adInfo stay as they were.
                adInfo = new NativeAdResponse(adData).toNativeInfo();
            } catch (JSONException e) {
                AdLog.printException(e);
                notifyLoadFailed(ErrorCode.ERROR_DATA.getMessage());
                return;
            }

            if (!adInfo.trackingUrl.isEmpty() && registeredView != null) {
               setTrackingView(registeredView);
            }

            // Must be set before trackImpression, which does nothing while loaded is false.
            loaded = true;
            if (registeredView != null) {
                trackImpression();
            }

            notifyLoaded("Success");
        }
    }

    private void notifyLoaded(String message) {
        AdLog.debug("ValririaNativeAD", message);
        if (adListener != null) {
            adListener.onAdLoaded(message);
        }
    }

    private void notifyLoadFailed(String message) {
        AdLog.error("ValririaNativeAD", message);
        if (adListener != null) {
            adListener.onAdFailLoaded(message);
        }
    }

    /**
     * onClick event
     */
    void handleClick() {
        // Taps before load are ignored entirely, so adInfo is never read while null.
        if (loaded) {
            trackClick();
            clickReporter.open(adInfo.clickTarget);
        }
    }

    private void setView(View v) {
        registeredView = v;
        v.setClickable(true);
        setViewEvent(v);
        // Registering a view counts as the impression; one registered before the ad arrives
        // counts once it has.
        trackImpression();
    }
}
