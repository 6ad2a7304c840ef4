/*
 * Hands a URL to an ACTION_VIEW intent. A null or empty URL is ignored, and a URL that no app can
 * handle is only logged.
 */
package com.valriria.d;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valriria.util.AdLog;

/**
 * Opens an ad's landing URL in the browser.
 */
public class ClickReporter {
    private Context context;

    public ClickReporter(Context context) {
        this.context = context;
    }

    public void open(String url) {
        if (url == null || url.isEmpty())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLog.logException(e);
        }
    }
}
