/*
 * Provides RxJava Function steps for a pipeline that turns an OkHttp Response into text,
 * optionally AES-decrypts it, parses it into org.json objects or arrays, and pulls out a keyed
 * payload. Each step logs the current thread id, which shows which scheduler ran it. Failures
 * surface as ApiCodeException. A non-2xx status raises "99996", which the surrounding catch
 * rewraps as "99995", and adding the success code to the payload raises "99992".
 */
package tw.rallafen.project.rtbaseframework.reactives;

import android.util.Log;

import io.reactivex.functions.Function;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.rallafen.project.rtbaseframework.utils.CryptUtils;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;
import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

public class RxHttpFunctions {

    /**
     * This is static, so every nested step logs under the one tag "RxHttpFunctions" rather than
     * its own class name.
     */
    private static String getLogTag() {
        return RxHttpFunctions.class.getSimpleName();
    }

    /* JSON Object <-> Json String <-> JSON Array */
    public static class JsonObjectToJsonString implements Function<JSONObject, String> {
        @Override
        public String apply(JSONObject jsonObject) throws Exception {
            LogWrapper.showLog(Log.INFO, getLogTag(), "JsonObjectToJsonString - Id: " + Thread.currentThread().getId());
            return jsonObject.toString();
        }
    }

    public static class JsonArrayToJsonString implements Function<JSONArray, String> {
        @Override
        public String apply(JSONArray jsonArray) throws Exception {
            LogWrapper.showLog(Log.INFO, getLogTag(), "JsonArrayToJsonString - Id: " + Thread.currentThread().getId());
            return jsonArray.toString();
        }
    }

    public static class JsonStringToJsonObject implements Function<String, JSONObject> {
        @Override
        public JSONObject apply(String jsonString) throws Exception {
            LogWrapper.showLog(Log.INFO, getLogTag(), "JsonStringToJsonObject - Id: " + Thread.currentThread().getId());
            // The JSONObject constructor throws JSONException on text that is not an object, such
            // as "[1]", and that exception fails the stream.
            return new JSONObject(jsonString);
        }
    }

    public static class JsonStringToJsonArray implements Function<String, JSONArray> {
        @Override
        public JSONArray apply(String jsonString) throws Exception {
            LogWrapper.showLog(Log.INFO, getLogTag(), "JsonStringToJsonArray - Id: " + Thread.currentThread().getId());
            return new JSONArray(jsonString);
        }
    }

    /* OkHttp Response => Json String */
    public static class OkHttpResponseToJsonString implements Function<Response, String> {
        // AES setup
        private boolean mAesEncoded = false;
        /**
         * The key and IV are read only when mAesEncoded is true, and are passed unchanged to
         * CryptUtils.decrypt.
         */
        private String mAesKey;
        private String mAesIv;

        /**
         * Each setter returns this for chaining, as in
         * setAesEncodingEnableFlag(true).setAesKey(k).setAesIv(iv). All three must be set before
         * apply runs.
         */
        public OkHttpResponseToJsonString setAesEncodingEnableFlag(boolean enable) {
            mAesEncoded = enable;
            return this;
        }

        public OkHttpResponseToJsonString setAesKey(String AesKey) {
            this.mAesKey = AesKey;
            return this;
        }

        public OkHttpResponseToJsonString setAesIv(String AesIv) {
            this.mAesIv = AesIv;
            return this;
        }

        @Override
        public String apply(Response response) throws Exception {
            String strReturn = okHttpResponseToJsonString(response);
            // On success the response is closed here, after the helper has closed the body. If the
            // helper throws, this line is skipped and only the body close in its finally runs.
            response.close();
            return strReturn;
        }

        private String okHttpResponseToJsonString(Response response) throws ApiCodeException {
            LogWrapper.showLog(Log.INFO, getLogTag(), "okHttpResponseToJsonString - Id: " + Thread.currentThread().getId());
            String jsonString = "";
            try {
                if (response.isSuccessful()) {
                    // string() reads the entire body into memory and consumes it, so it can be
                    // read only once.
                    jsonString = response.body().string();
                    if (!mAesEncoded) {
                        LogWrapper.showLongLog(Log.INFO, getLogTag(), "okHttpResponseToJsonString - jsonString: " + jsonString);
                    } else {
                        // The decrypted text replaces the raw body, so the log and the return
                        // value both carry the plaintext.
                        jsonString = new CryptUtils().decrypt(jsonString, mAesKey, mAesIv);
                        LogWrapper.showLongLog(Log.INFO, getLogTag(), "okHttpResponseToJsonString - jsonString: " + jsonString);
                    }
                } else {
                    // A 404 gives, for example, "Something wrong - code: 404, message: Not Found".
                    String message = "Something wrong - code: "+response.code()+", message: "+response.message();
                    throw new ApiCodeException("99996", message);
                }
            } catch (Exception e) {
                LogWrapper.showLog(Log.ERROR, getLogTag(), "Exception on okHttpResponseToJsonString", e);
                // This catch also catches the "99996" exception thrown just above, so every
                // failure in this method leaves as "99995" with the original exception passed in.
                throw new ApiCodeException("99995", e);
            } finally {
                // The body is closed on every path, including the non-2xx one.
                response.body().close();
            }
            return jsonString;
        }
    }

    /**
     * Returns the object stored under jsonKey, with the top-level success code copied into it. For
     * example, {"code":1,"data":{"a":2}} with keys "data" and "code" yields {"a":2,"code":1}.
     */
    public static class GetDataObjectFromJsonObject implements Function<JSONObject, JSONObject> {

        private String mJsonKey;
        private String mSuccessKey;

        public GetDataObjectFromJsonObject(String jsonKey, String successKey) {
            mJsonKey = jsonKey;
            mSuccessKey = successKey;
        }

        @Override
        public JSONObject apply(JSONObject json) throws Exception {
            return parsingJSON(json);
        }

        private JSONObject parsingJSON(JSONObject json) throws ApiCodeException {
            LogWrapper.showLog(Log.INFO, getLogTag(), "GetDataObjectFromJsonObject - Id: " + Thread.currentThread().getId());
            JSONObject dataObject = JSONUtils.getJSONObjectFromJSON(json, mJsonKey, getLogTag(), true);
            LogWrapper.showLongLog(Log.INFO, getLogTag(), "dataObject ==> " + dataObject.toString());
            int successCode = JSONUtils.getIntegerFromJSON(json, mSuccessKey, getLogTag(), true);
            try {
                // put overwrites any key of the same name that the data object already has.
                dataObject.put(mSuccessKey, successCode);
            } catch (JSONException e) {
                throw new ApiCodeException("99992", e);
            }
            return dataObject;
        }
    }

    /**
     * Returns the array stored under jsonKey, so {"list":[1,2]} with "list" gives [1,2]. No
     * success code is added here.
     */
    public static class GetDataArrayFromJsonObject implements Function<JSONObject, JSONArray> {

        private String mJsonKey;

        public GetDataArrayFromJsonObject(String jsonKey) {
            mJsonKey = jsonKey;
        }

        @Override
        public JSONArray apply(JSONObject json) throws Exception {
            JSONArray dataArray = JSONUtils.getJSONArrayFromJSON(json, mJsonKey, getLogTag(), true);
            LogWrapper.showLongLog(Log.INFO, getLogTag(), "GetDataArrayFromJsonObject - JSONArray: " + dataArray.toString());
            return dataArray;
        }
    }
}
