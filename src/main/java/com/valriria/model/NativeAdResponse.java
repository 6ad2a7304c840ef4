/*
 * Parses a native ad reply, keeping the nested ad object whole and lifting three tracking fields
 * out of it.
 */
package com.valriria.model;

import com.valriria.b.JsonAdData;
import com.valriria.c.ParamKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生廣告實作訊息格式
 */
public class NativeAdResponse extends AdResponse {

    private JSONObject adJson;

    public NativeAdResponse(String data) throws JSONException {
        super(data);
        adJson = jsonData.getJSONObject(ParamKey.Ad.getValue());
    }

    /**
     * 取得原生廣告資訊
     *
     * @return 通用廣告結構
     */
    public JsonAdData toNativeInfo() {
        JsonAdData adInfo = new JsonAdData();
        super.fillAdInfo(adInfo);
        adInfo.jsonData = adJson;
        // optString returns an empty string when a key is missing, so absent tracking fields
        // arrive as "".
        adInfo.trackingUrl = adJson.optString("trackingUrl");
        adInfo.clickTrackingUrl = adJson.optString("clickTrackingUrl");
        adInfo.clickTarget = adJson.optString("clickTarget");
        return adInfo;
    }
}
