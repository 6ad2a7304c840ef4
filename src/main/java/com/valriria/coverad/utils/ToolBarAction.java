package com.valriria.coverad.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valriria.util.AdLog;

/**
 * Carries out a clicked cover ad's action: line shares the text, phone dials the number, and url,
 * fb and download open their URL. No action type does nothing.
 */
public class ToolBarAction {
    private Context context;

    public ToolBarAction(Context context) {
        this.context = context;
    }

    public void perform(AdData adData, String actionType, String actionUrl) {
        if (actionType == null || actionUrl == null)
            return;
        Intent intent;
        if (actionType.equals("line")) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, actionUrl);
        } else if (actionType.equals("phone")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + actionUrl));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        }
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLog.logException(e);
        }
    }
}
