/*
 * Static helpers that send SDK messages to android.util.Log at debug, error and info levels and
 * exceptions at warn level; printException only forwards to logException.
 */
package com.valriria.util;

import android.util.Log;

/**
 * The SDK's logger: android.util.Log under one tag prefix. Never throws.
 */
public class AdLog {
    private static final String TAG = "Valriria";

    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into the text "null", and tag "Net" is logged as
        // "Valriria.Net".
        Log.d(TAG + "." + tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(TAG + "." + tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(TAG + "." + tag, String.valueOf(message));
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }
}
