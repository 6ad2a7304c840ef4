/*
 * Loads and shows a full-screen cover ad. loadAd checks credentials, connectivity and the stored
 * request date, then reads the advertising ID on a worker thread and posts the request.
 * connectionListener parses the JSON reply into adData, sends a loaded report and sets isReady.
 * Load results reach the listener only through handler, which also stores the day of each
 * successful load, so later loads on that day fail. show needs a finished load: it registers
 * clickReceiver and opens ValririaCoverActivity, and a "click" broadcast from there runs
 * handleClick.
 */
package com.valriria.coverad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valriria.coverad.utils.AdData;
import com.valriria.coverad.utils.ConnectionManager;
import com.valriria.coverad.utils.CustomConnection;
import com.valriria.coverad.utils.ParamController;
import com.valriria.coverad.utils.ToolBarAction;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Cover ad loader. loadAd fetches one ad on a worker thread, and show opens ValririaCoverActivity.
 * Load results reach the listener on the main thread through handler.
 */
public class ValririaCoverAD {
    /**
     * A load reply becomes adData. A successful click reply is ignored, which leaves
     * isClickPending true, so later clicks skip the click report.
     */
    ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {
        @Override
        public void onConnectionSuccess(CustomConnection customConnection) {
            int requestType = customConnection.getRequestType();
            String response = customConnection.getBody();
            if (requestType == requestTypeLoad) {
                if (response.isEmpty()) {
                    sendLoadFail("No ad.");
                } else {
                    try {
                        // getString throws when any of these six keys is absent, so each one is
                        // required; the catch below reports that as "Data error."
                        JSONObject responseJson = new JSONObject(response);
                        // adData is replaced before parsing, so a failed parse leaves it partly
                        // filled while isReady stays false.
                        adData = new AdData();
                        adData.setAppId(appId);
                        adData.setAppKey(appKey);
                        adData.setAdvertisingId(advertisingId);
                        adData.setPid(responseJson.getString("pid"));
                        adData.setCoverUrl(responseJson.getString("fillbannerUrl_P"));
                        adData.setClickReportUrl(responseJson.getString("returnUrl"));
                        adData.setExposureUrl(responseJson.getString("exposureUrl"));
                        adData.setMediaType(responseJson.getString("mediaType"));
                        adData.setLoadedReportUrl(responseJson.getString("shareReturnUrl"));

                        if (responseJson.has("fbPageId"))
                            adData.setFbPageId(responseJson.getString("fbPageId"));

                        // getBoolean throws if a flag it reaches is absent, and the first true
                        // flag in the order line, url, fb, phone, download picks the action; if
                        // none is true, no action type is set.
                        if (responseJson.getBoolean("enable_line")) {
                            adData.setActionType("line");
                            adData.setActionValue(responseJson.getString("lineTxt"));
                        } else if (responseJson.getBoolean("enable_url")) {
                            adData.setActionType("url");
                            adData.setActionValue(responseJson.getString("linkUrl"));
                        } else if (responseJson.getBoolean("enable_fb")) {
                            adData.setActionType("fb");
                            adData.setActionValue(responseJson.getString("fbUrl"));
                        } else if (responseJson.getBoolean("enable_phone")) {
                            adData.setActionType("phone");
                            adData.setActionValue(responseJson.getString("phone"));
                        } else if (responseJson.getBoolean("enable_download")) {
                            adData.setActionType("download");
                            adData.setActionValue(responseJson.getString("downloadUrl"));
                        }

                        // The loaded report goes to shareReturnUrl without connectionListener
                        // attached, so its outcome does not affect readiness.
                        String returnUrl = adData.getLoadedReportUrl();
                        String params = ParamController.getInstance().getLoadedParams(adData);
                        ConnectionManager.newRequest().send(context, returnUrl, params);

                        // isReady is set before notifyLoaded, so a show call made from onLoaded
                        // finds the ad ready.
                        isReady = true;
                        notifyLoaded();
                    } catch (Exception e) {
                        if (debugMode)
                            e.printStackTrace();

                        sendLoadFail("Data error.");
                    }
                }
            }
        }

        @Override
        public void onConnectionFail(CustomConnection customConnection) {
            int requestType = customConnection.getRequestType();
            if (requestType == requestTypeLoad) {
                sendLoadFail("Connection error.");
            } else if (requestType == requestTypeClick) {
                // A failed click report clears the flag, so the next click retries it.
                isClickPending = false;
            }
        }
    };
    /**
     * Tags attached to each request and read back by connectionListener to tell load replies from
     * click replies.
     */
    private final int requestTypeLoad = 0, requestTypeClick = 2, requestTypeShare = 0, requestTypeDuration = 1;
    private boolean debugMode = false;
    private Context context;
    private String appId = "", appKey = "";
    /**
     * isRequestDateCheck turns on the once-a-day limit in loadAd; isClickPending marks a click
     * report that is in flight or already delivered.
     */
    private boolean isReady = false, isClickPending = false, isRequestDateCheck = true;
    private String authUrl = "https://www.coverhost.example/portal/sdk_api_v2/auth/", advertisingId = "";
    private ValririaCoverADListener listener;
    /**
     * Receives local broadcasts matching the "ValririaCoverAD" filter that show registers; an
     * action of "click" runs handleClick first and then onClick.
     */
    BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying an action extra are handled. Any such broadcast unregisters
            // the receiver.
            String action = intent.getStringExtra("action");
            if (action != null) {
                if (action.equals("click")) {
                    handleClick();
                    if (listener != null)
                        listener.onClick();
                }

                // After this, further broadcasts go unheard until show registers the receiver
                // again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(clickReceiver);
            }
        }
    };
    /**
     * Bound to the main looper, so load callbacks run on the main thread; what 0 means loaded, and
     * what 1 means failed, with a String message in obj.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The day is stored only on a successful load, in the same yyMMdd form that
                // isRequestAllowed parses, so failed loads do not use up the day.
                SharedPreferences sharedPreferences = context.getSharedPreferences("VALRIRIA", Context.MODE_PRIVATE);
                SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
                String today = format.format(Calendar.getInstance().getTime());
                sharedPreferences.edit().putString("requestDate", today).apply();

                if (listener != null)
                    listener.onLoaded();
            } else if (msg.what == 1) {
                String errorString = (String) msg.obj;
                if (listener != null)
                    listener.onLoadFail(errorString);
            }
        }
    };
    /**
     * Starts empty, so adData is not null before the first load; each successful parse replaces
     * it.
     */
    private AdData adData = new AdData();

    public ValririaCoverAD(Context appContext, String id, String key) {
        context = appContext;
        appId = id;
        appKey = key;
    }

    public void setListener(ValririaCoverADListener listener) {
        this.listener = listener;
    }

    /**
     * Checks run in the order credentials, connectivity, request date, and the first one that
     * fails reports through onLoadFail without starting a request.
     */
    public void loadAd() {
        if (appId.isEmpty() || appKey.isEmpty()) {
            sendLoadFail("AppId and AppKey is required.");
        } else if (!isNetworkConnected(context)) {
            sendLoadFail("Connection error.");
        } else if (isRequestDateCheck && !isRequestAllowed()) {
            sendLoadFail("Already requested.");
        } else {
            // ParamController must be initialised before getInstance is used below and in the
            // later reports.
            ParamController.init(context);
            // Clearing both flags makes show report "Not ready." until the new ad has loaded.
            isReady = false;
            isClickPending = false;
            // AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main
            // thread, so the lookup and the request run here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        advertisingId = idInfo.getId();
                    } catch (ClassCastException e) {
                        if (debugMode)
                            e.printStackTrace();
                    } catch (Exception e) {
                        if (debugMode)
                            e.printStackTrace();
                    }

                    // A null ID becomes empty, so isEmpty cannot throw; a lookup that threw leaves
                    // the ID from an earlier load in place.
                    if (advertisingId == null)
                        advertisingId = "";

                    if (advertisingId.isEmpty())
                        sendLoadFail("Can't get Advertising Id.");
                    else {
                        String params = ParamController.getInstance().getRequestParams(appId, appKey, advertisingId);
                        ConnectionManager.newRequest()
                                .setContext(context)
                                .setListener(connectionListener)
                                .setRequestType(requestTypeLoad)
                                .send(authUrl, params);
                    }
                }
            }).start();
        }
    }

    /**
     * Any exception, such as a null ConnectivityManager, is swallowed and reported as not
     * connected.
     */
    private boolean isNetworkConnected(Context context) {
        boolean isConnected = false;

        try {
            ConnectivityManager connManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
        }

        return isConnected;
    }

    public void show() {
        if (isReady) {
            // The receiver is registered before the activity starts, so its first broadcast cannot
            // be missed.
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    clickReceiver,
                    new IntentFilter("ValririaCoverAD"));

            Intent intent = new Intent(context, ValririaCoverActivity.class);
            intent.putExtra("url", adData.getCoverUrl());
            context.startActivity(intent);
        } else {
            sendLoadFail("Not ready.");
        }
    }

    /**
     * Returns true when no date is stored or when today's yyMMdd number is greater than the stored
     * one, so a second load on the same day, or after the clock moves back, is refused.
     */
    private boolean isRequestAllowed() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("VALRIRIA", Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        String today = format.format(Calendar.getInstance().getTime());

        String requestDate = sharedPreferences.getString("requestDate", "");
        if (requestDate.isEmpty())
            return true;

        return Integer.parseInt(today) > Integer.parseInt(requestDate);
    }

    private void handleClick() {
        // The click report is sent once per loaded ad; the flag stays set after success and is
        // cleared only by a failure.
        if (!isClickPending) {
            String returnUrl = adData.getClickReportUrl();
            String params = ParamController.getInstance().getClickParams(adData);
            ConnectionManager.newRequest()
                    .setContext(context)
                    .setRequestType(requestTypeClick)
                    .setListener(connectionListener)
                    .send(returnUrl, params);

            isClickPending = true;
        }

        // Unlike the click report, the action report goes out on every click, with no listener
        // attached.
        String actionType = adData.getActionType();
        String actionUrl = adData.getActionValue();
        String returnUrl = adData.getPid();
        String params = ParamController.getInstance().getActionParams(adData, actionType);
        ConnectionManager.newRequest().send(context, returnUrl, params);

        // ToolBarAction carries out the action type and value chosen when the reply was parsed.
        ToolBarAction toolBarAction = new ToolBarAction(context);
        toolBarAction.perform(adData, actionType, actionUrl);
    }

    /**
     * Posting through handler delivers onLoadFail on the main thread even when called from the
     * worker thread or a connection callback.
     */
    private void sendLoadFail(String message) {
        handler.obtainMessage(1, message).sendToTarget();
    }

    private void notifyLoaded() {
        handler.obtainMessage(0).sendToTarget();
    }
}
