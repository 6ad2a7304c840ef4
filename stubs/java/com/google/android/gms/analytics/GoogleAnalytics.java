// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), whose
// implementation no registry here serves. It hands out Trackers that keep their hits and send
// nothing.

package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * A new Tracker for the tracker configuration in the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
