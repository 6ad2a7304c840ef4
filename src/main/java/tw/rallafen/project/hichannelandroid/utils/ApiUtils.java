/*
 * Helpers for the API layer and background timing. They build the request envelope sent to the
 * server and check the code in each response. They schedule and cancel a wake-up alarm that starts
 * ForegroundService. They convert media player states to and from string names, and turn a
 * RadioType into its localized category title. The response check is an RxJava Function, so a bad
 * code becomes a stream error rather than a return value.
 */
package tw.rallafen.project.hichannelandroid.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.functions.Function;

import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.ForegroundService;
import tw.rallafen.project.hichannelandroid.MediaPlayerWrapper2;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.enumerations.RadioType;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.utils.CryptUtils;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

/**
 * 有關 API 進行時所需要的各種資源以及回乎資料校驗的工具集合
 */

public class ApiUtils {
    /**
     * Tag passed to JSONUtils when reading response fields.
     */
    private static String getLogTag() {
        return ApiUtils.class.getSimpleName();
    }

    /**
     * Builds the request body: data (omitted when null), fixed api key, version and device fields,
     * and the access and device tokens only when they are non-null. The JSON text is returned as
     * is, or encrypted with aesKey and aesIv when isRequiredEncrypt is true.
     */
    public static String getMainJsonString(boolean isRequiredEncrypt, String accessToken, String deviceToken, JSONObject data, String aesKey, String aesIv) throws ApiCodeException {
        try {
            JSONObject jsonObject = new JSONObject();
            if (data != null) {
                jsonObject.put("data", data);
            }
            jsonObject.put("apikey", "YOUR_API_KEY");
            jsonObject.put("apiver", "0.1.0");
            jsonObject.put("device", "Android");
            if (accessToken != null) {
                jsonObject.put("accesstoken", accessToken);
            }
            if (deviceToken != null) {
                jsonObject.put("devicetoken", deviceToken);
            }
            String plainTxt = jsonObject.toString();
            return isRequiredEncrypt ? new CryptUtils().encrypt(plainTxt, aesKey, aesIv) : plainTxt;
        } catch (Exception err) {
            throw new ApiCodeException("99999", err);
        }
    }

    /**
     * 判斷資料是否合法的類別
     */
    public static class DoesJsonObjectHasValidCode implements Function<JSONObject, JSONObject> {

        @Override
        public JSONObject apply(JSONObject jsonObject) throws Exception {
            // Reads "code" as a string; returning the object unchanged lets this check sit as a
            // map step inside a reactive chain.
            String codeString = JSONUtils.getStringFromJSON(jsonObject, "code", ApiUtils.getLogTag(), true);
            // Comparing from the literal side makes a null code a failure rather than a
            // NullPointerException; anything other than exactly "200" throws with the whole
            // response attached.
            if (!"200".equals(codeString)) {
                throw new ApiCodeException(codeString, "Status Code != 200!", jsonObject.toString());
            }
            return jsonObject;
        }
    }

    public static void removeTimeAlert(Context context, Bundle bundles) {
        //取消提醒功能
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches on a pending intent built the same way, so the extras in bundles need
        // not equal those used when the alarm was set.
        am.cancel(getPendingIntent(context, bundles));
    }

    public static void createTimeAlert(Context context, Bundle bundles, long triggerAtMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes triggerAtMillis as wall-clock milliseconds since the epoch and wakes
        // the device when it fires. Setting again with an equal pending intent replaces the
        // earlier alarm, so at most one such alarm is pending.
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, getPendingIntent(context, bundles));
    }

    /**
     * Every call yields an intent equal in component, action and category, with request code 0, so
     * creating and removing alarms refer to the same PendingIntent; FLAG_UPDATE_CURRENT swaps in
     * the newest extras.
     */
    private static PendingIntent getPendingIntent(Context context, Bundle bundles) {
        Intent intent = new Intent(context, ForegroundService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("_timer_triggered");
        intent.putExtras(bundles);
        intent.addCategory("_hi_channel_android");
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Any string not listed, including null, maps to STATE_DEFAULT.
     */
    public static MediaPlayerWrapper2.MediaPlayState stringToState(String stateString) {
        MediaPlayerWrapper2.MediaPlayState enumState = MediaPlayerWrapper2.MediaPlayState.STATE_DEFAULT;
        if ("_media_player_state_idle".equals(stateString)) {
            enumState = MediaPlayerWrapper2.MediaPlayState.STATE_IDLE;
        } else if ("_media_player_state_prepared".equals(stateString)) {
            enumState = MediaPlayerWrapper2.MediaPlayState.STATE_PREPARED;
        } else if ("_media_player_state_started".equals(stateString)) {
            enumState = MediaPlayerWrapper2.MediaPlayState.STATE_STARTED;
        } else if ("_media_player_state_pause".equals(stateString)) {
            enumState = MediaPlayerWrapper2.MediaPlayState.STATE_PAUSED;
        } else if ("_media_player_state_stopped".equals(stateString)) {
            enumState = MediaPlayerWrapper2.MediaPlayState.STATE_STOPPED;
        } else if ("_media_player_state_complete".equals(stateString)) {
            enumState = MediaPlayerWrapper2.MediaPlayState.STATE_COMPLETE;
        } else if ("_media_player_state_error".equals(stateString)) {
            enumState = MediaPlayerWrapper2.MediaPlayState.STATE_ERROR;
        }
        return enumState;
    }

    /**
     * This is the inverse of stringToState: STATE_DEFAULT or null give
     * "_media_player_state_default", which stringToState maps back to STATE_DEFAULT, so each state
     * named here round-trips.
     */
    public static String stateToString(MediaPlayerWrapper2.MediaPlayState enumState) {
        String stateName = "";
        if (MediaPlayerWrapper2.MediaPlayState.STATE_IDLE == enumState) {
            stateName = "_media_player_state_idle";
        } else if (MediaPlayerWrapper2.MediaPlayState.STATE_PREPARED == enumState) {
            stateName = "_media_player_state_prepared";
        } else if (MediaPlayerWrapper2.MediaPlayState.STATE_STARTED == enumState) {
            stateName = "_media_player_state_started";
        } else if (MediaPlayerWrapper2.MediaPlayState.STATE_PAUSED == enumState) {
            stateName = "_media_player_state_pause";
        } else if (MediaPlayerWrapper2.MediaPlayState.STATE_STOPPED == enumState) {
            stateName = "_media_player_state_stopped";
        } else if (MediaPlayerWrapper2.MediaPlayState.STATE_COMPLETE == enumState) {
            stateName = "_media_player_state_complete";
        } else if (MediaPlayerWrapper2.MediaPlayState.STATE_ERROR == enumState) {
            stateName = "_media_player_state_error";
        } else {
            stateName = "_media_player_state_default";
        }
        return stateName;
    }

    /**
     * Returns the localized title for a type, or "" for a type without a case. Switching on a null
     * radioType throws NullPointerException, which is why ChannelSummaryItem checks for null
     * first.
     */
    public static String getCategoryTitle(Context context, RadioType radioType) {
        String title = "";
        switch (radioType) {
            case MUSIC:
                title = context.getString(R.string.radio_type_music);
                break;
            case LIVING:
                title = context.getString(R.string.radio_type_living);
                break;
            case NEWS:
                title = context.getString(R.string.radio_type_news);
                break;
            case MIXTURE:
                title = context.getString(R.string.radio_type_mixture);
                break;
            case FOREIGN_LANGUAGE:
                title = context.getString(R.string.radio_type_foreign_language);
                break;
            case MULTI_CULTURE:
                title = context.getString(R.string.radio_type_multi_culture);
                break;
            case TRANSPORTATION:
                title = context.getString(R.string.radio_type_transportation);
                break;
        }
        return title;
    }
}
