// Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics). It
// keeps the parameters set on it and every hit sent, each merged with those parameters, and sends
// nothing.

package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final int mConfigResId;
    private boolean mAdvertisingIdCollection;
    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mSentHits = new ArrayList<>();

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public synchronized void set(String key, String value) {
        mParams.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        final Map<String, String> sent = new HashMap<>(mParams);
        sent.putAll(hit);
        mSentHits.add(sent);
    }
}
