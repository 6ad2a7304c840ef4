// Stand-in for the Facebook SDK's app events (com.facebook.android:facebook-core): it keeps the
// application that was activated and sends nothing.

package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static Application sActivatedApplication;

    public static void activateApp(Application application) {
        sActivatedApplication = application;
    }
}
