package tw.rallafen.project.rtbaseframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preference file for the whole process, so values written by a service are read by
 * the activities. The context must not be null. Missing values read as null, false or 0.
 */
public class SharedPreferencesUtils {

    private static final String PREFERENCE_NAME = "_rt_base_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String retrieveStringFromSharePreference(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void updateStringInSharePreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean retrieveBooleanFromSharePreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void updateBooleanInSharePreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static long retrieveLongFromSharePreference(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public static void updateLongInSharePreference(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }
}
