/*
 * Each getter wraps one typed org.json getter in a try block and sends any exception it raises to
 * onFailure, along with the caller's required flag and a fallback of the return type. onFailure
 * logs a warning under the caller's tag in every case. It then either throws ApiCodeException or
 * returns the fallback. Catching Exception, not only JSONException, makes a null json or array
 * take the same failure path as a missing key.
 */
package tw.rallafen.project.rtbaseframework.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

/**
 * Getters that coerce values as org.json does ("200" reads as 200 and 200 as "200"). A missing key,
 * a wrong type or a null input throws ApiCodeException when required, and otherwise gives null,
 * 0 or false. The array getters always throw.
 */
public class JSONUtils {

    /**
     * Every failure carries this one code, so a caller cannot tell from the code which key failed;
     * only the logged key says that.
     */
    private static final String ERROR_CODE = "99993";

    public static String getStringFromJSON(JSONObject json, String key, String logTag, boolean required) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            return onFailure(key, logTag, required, e, null);
        }
    }

    public static int getIntegerFromJSON(JSONObject json, String key, String logTag, boolean required) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return onFailure(key, logTag, required, e, 0);
        }
    }

    public static boolean getBooleanFromJSON(JSONObject json, String key, String logTag, boolean required) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return onFailure(key, logTag, required, e, false);
        }
    }

    public static JSONObject getJSONObjectFromJSON(JSONObject json, String key, String logTag, boolean required) {
        try {
            return json.getJSONObject(key);
        } catch (Exception e) {
            return onFailure(key, logTag, required, e, null);
        }
    }

    public static JSONArray getJSONArrayFromJSON(JSONObject json, String key, String logTag, boolean required) {
        try {
            return json.getJSONArray(key);
        } catch (Exception e) {
            return onFailure(key, logTag, required, e, null);
        }
    }

    /**
     * The index stands in for the key in the log, so index 3 logs "[3]"; required is passed as
     * true, so an out-of-range index or a null array throws.
     */
    public static String getStringFromJSONArray(JSONArray array, int index, String logTag) {
        try {
            return array.getString(index);
        } catch (Exception e) {
            return onFailure("[" + index + "]", logTag, true, e, null);
        }
    }

    public static JSONObject getJSONObjectFromJSONArray(JSONArray array, int index, String logTag) {
        try {
            return array.getJSONObject(index);
        } catch (Exception e) {
            return onFailure("[" + index + "]", logTag, true, e, null);
        }
    }

    /**
     * Generic so one helper serves all getters: the int and boolean callers pass 0 and false,
     * which are boxed here and unboxed on return.
     */
    private static <T> T onFailure(String key, String logTag, boolean required, Exception e, T fallback) {
        // Logged before the check, so a miss on an optional key is still visible in the log.
        LogWrapper.showLog(Log.WARN, logTag, "JSON value not read: " + key, e);
        if (required) {
            // The original exception rides along as the cause, keeping the real reason for the
            // failure.
            throw new ApiCodeException(ERROR_CODE, e);
        }
        return fallback;
    }
}
