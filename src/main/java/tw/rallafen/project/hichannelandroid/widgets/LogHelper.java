/*
 * Static wrappers over the Android Log levels, each gated by one compile-time flag.
 */
package tw.rallafen.project.hichannelandroid.widgets;

import android.util.Log;

public final class LogHelper {

    /**
     * While false, all five methods write nothing to logcat; setting it to true turns all of them
     * on at once.
     */
    private static final boolean IS_DEBUG_MODE = false;

    /**
     * Private so the class is used only through its static methods.
     */
    private LogHelper() {
    }

    public static void debug(final String logTag, final String message) {

        if (IS_DEBUG_MODE) {

            Log.d(logTag, message);
        }
    }

    public static void verbose(final String logTag, final String message) {

        if (IS_DEBUG_MODE) {

            Log.v(logTag, message);
        }
    }

    public static void error(final String logTag, final String message) {

        if (IS_DEBUG_MODE) {

            Log.e(logTag, message);
        }
    }

    public static void info(final String logTag, final String message) {

        if (IS_DEBUG_MODE) {

            Log.i(logTag, message);
        }
    }

    public static void warn(final String logTag, final String message) {

        if (IS_DEBUG_MODE) {

            Log.w(logTag, message);
        }
    }
}
