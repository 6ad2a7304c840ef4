// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
// serves. It keeps the settings, events and screen it is given and sends nothing.

package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;
    private long mMinimumSessionDuration;
    private long mSessionTimeoutDuration;
    private String mCurrentScreen;
    private final List<Pair<String, Bundle>> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void setMinimumSessionDuration(long milliseconds) {
        mMinimumSessionDuration = milliseconds;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        mSessionTimeoutDuration = milliseconds;
    }

    /**
     * Keeps the event, with a copy of its parameters, while collection is enabled.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (mCollectionEnabled) {
            mEvents.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mCurrentScreen = screenName;
    }
}
