package tw.rallafen.project.rtbaseframework.widgets;

import android.util.Log;

/**
 * Log Wrapper.
 */
public class LogWrapper {

    /**
     * Setting this to false silences all output from this class.
     */
    private static final boolean HAS_ENABLE = true;

    /**
     * Show Log
     * @param priority the Log.Priority
     * @param tag log tag
     * @param message log detail.
     */
    public static void showLog(int priority, String tag, String message) {
        // A null tag or message drops the entry; priorities other than DEBUG, INFO, WARN and ERROR
        // are not logged.
        if(!HAS_ENABLE || tag == null || message == null) return;
        switch(priority) {
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            default:
                break;
        }
    }

    /**
     * Show Log with Exception.
     * @param priority the Log.Priority
     * @param tag log tag
     * @param message log detail.
     * @param e exception.
     */
    public static void showLog(int priority, String tag, String message, Throwable e) {
        // Here a null exception also drops the entry instead of logging the message alone.
        if(!HAS_ENABLE || tag == null || message == null || e == null) return;
        switch(priority) {
            case Log.DEBUG:
                Log.d(tag, message, e);
                break;
            case Log.WARN:
                Log.w(tag, message, e);
                break;
            case Log.INFO:
                Log.i(tag, message, e);
                break;
            case Log.ERROR:
                Log.e(tag, message, e);
                break;
            default:
                break;
        }
    }

    /**
     * Show long information log
     * @param priority the Log.Priority
     * @param tag log tag
     * @param message log detail.
     */
    public static void showLongLog(int priority, String tag, String message) {
        if(!HAS_ENABLE || tag == null || message == null) return;

        // Logcat cuts off long entries, so the message goes out in chunks of 1000 chars. Example:
        // 2500 chars logs 0-1000, 1000-2000 and 2000-2500.
        final int size = 1000;
        for(int i = 0; i <= message.length() / size; i++) {
            int start = i * size;
            int end = (i + 1) * size;
            end = end > message.length() ? message.length() : end;
            showLog(priority, tag, message.substring(start, end));
        }
    }
}
