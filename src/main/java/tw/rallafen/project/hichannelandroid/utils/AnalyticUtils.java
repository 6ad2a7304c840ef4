/*
 * Static helpers that send analytics. The google methods send event and screen-view hits through
 * the application's default Tracker. The firebase methods log events and set the current screen
 * through the application's FirebaseAnalytics instance. Each call fetches its instance from the
 * MainApplication singleton anew rather than keeping a reference.
 */
package tw.rallafen.project.hichannelandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import tw.rallafen.project.hichannelandroid.MainApplication;

/**
 * 和分析、紀錄有關的方法集合
 */

public class AnalyticUtils {
    public static void googleLogCustomEvent(String category, String action, String label) {
        Tracker mTracker = MainApplication.getInstance().getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Sends the same event as the three-argument form but with no label set on the hit.
     */
    public static void googleLogCustomEvent(String category, String action) {
        Tracker mTracker = MainApplication.getInstance().getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    public static void googleReportScreenName(String name) {
        Tracker mTracker = MainApplication.getInstance().getDefaultTracker();
        // The screen name is set on the tracker itself, so it also applies to later hits sent
        // through this tracker, not only to this screen view.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void firebaseLogCustomEvent(Context context, String name, String param, String value) {
        // [1] create bundle
        Bundle bundle = new Bundle();
        // The event carries just this one string parameter; the Bundle overload is used for
        // several.
        bundle.putString(param, value);
        // [2] log the bundle
        firebaseLogCustomEvent(context, name, bundle);
    }

    public static void firebaseLogCustomEvent(Context context, String name, Bundle bundle) {
        // [1] log the bundle
        FirebaseAnalytics firebaseAnalyticInstance = MainApplication.getInstance().getFirebaseAnalyticInstance(context);
        firebaseAnalyticInstance.logEvent(name, bundle);
    }

    public static void firebaseReportScreenName(Activity activity, String key, String name) {
        FirebaseAnalytics firebaseAnalyticInstance = MainApplication.getInstance().getFirebaseAnalyticInstance(activity);
        // name becomes the screen name and key the screen class override, the reverse of this
        // method's parameter order.
        firebaseAnalyticInstance.setCurrentScreen(activity, name, key);
    }
}
