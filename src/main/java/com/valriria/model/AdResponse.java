/*
 * Parses the common part of an ad server JSON reply and copies it into an ad data object. The
 * constructor reads every shared key through JsonWrapper, including an optional array of ad unit
 * ids. Subclasses call it first and then read their own keys from the same jsonData. fillAdInfo
 * writes these values into a BaseAdData that a subclass has created, and toAdType turns the
 * server's media type code into an AdType.
 */
package com.valriria.model;

import com.valriria.b.BaseAdData;
import com.valriria.c.AdType;
import com.valriria.c.ParamKey;
import com.valriria.util.JsonWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 廣告回應訊息
 */
public abstract class AdResponse {

    /**
     * Kept so subclass constructors can read their extra keys after super() returns.
     */
    protected JsonWrapper jsonData;
    protected String pid;
    protected String shareReturnUrl;
    protected String exposureReturnUrl;
    protected String googleAnalyticsUrl;
    protected Boolean enableUrl;
    protected Boolean enableLine;
    protected Boolean enableFacebook;
    protected Boolean enablePhone;
    protected Boolean enableDownload;
    protected String urlOpenMethod;
    protected String linkUrl;
    protected String facebookUrl;
    protected String downloadUrl;
    protected String phone;
    protected String lineText;

    /**
     * Stay false and empty unless the reply carries the ad unit id array.
     */
    protected Boolean hasAdUnitIds = false;
    protected ArrayList<String> adUnitIds = new ArrayList<>();

    public AdResponse(String jsonText) throws JSONException {

        jsonData = new JsonWrapper(jsonText);
        pid = jsonData.getString(ParamKey.Pid.getValue());
        shareReturnUrl = jsonData.getString(ParamKey.ShareReturnUrl.getValue());
        exposureReturnUrl = jsonData.getString(ParamKey.ExposureReturnUrl.getValue());
        googleAnalyticsUrl = jsonData.getString(ParamKey.GoogleAnalyticsUrl.getValue());

        enableUrl = jsonData.getBoolean(ParamKey.EnableUrl.getValue());
        enableLine = jsonData.getBoolean(ParamKey.EnableLine.getValue());
        enableFacebook = jsonData.getBoolean(ParamKey.EnableFacebook.getValue());
        enablePhone = jsonData.getBoolean(ParamKey.EnablePhone.getValue());
        enableDownload = jsonData.getBoolean(ParamKey.EnableDownload.getValue());
        urlOpenMethod = jsonData.getString(ParamKey.UrlOpenMethod.getValue());

        linkUrl = jsonData.getString(ParamKey.LinkUrl.getValue());
        facebookUrl = jsonData.getString(ParamKey.FacebookUrl.getValue());
        downloadUrl = jsonData.getString(ParamKey.DownloadUrl.getValue());
        phone = jsonData.getString(ParamKey.Phone.getValue());
        lineText = jsonData.getString(ParamKey.LineText.getValue());

        // list of ad unit ids
        if(!jsonData.isNull(ParamKey.AdUnitId.getValue()))
        {
            hasAdUnitIds = true;
            final JSONArray adUnitIdList = jsonData.getJSONArray(ParamKey.AdUnitId.getValue());
            for (int i = 0; i < adUnitIdList.length(); i++) {
                adUnitIds.add(adUnitIdList.getString(i));
            }
        }
    }

    /**
     * 依據回應內容填入BaseAdData
     *
     * @param data 實作廣告資訊
     */
    public void fillAdInfo(BaseAdData data) {
        data.appId = pid;
        data.mediaType = shareReturnUrl;
        data.pid = exposureReturnUrl;
        data.appKey = googleAnalyticsUrl;

        data.isAbsolute = enableUrl;
        data.isFullScreen = enableLine;
        data.isInitExpand = enableFacebook;
        data.isAdServing = enablePhone;
        data.enableDownload = enableDownload;

        data.exposureUrl = urlOpenMethod;
        data.shareReturnUrl = linkUrl;
        data.durationReturnUrl = facebookUrl;
        data.fbPageId = downloadUrl;
        data.linkUrl = phone;
        data.actionReturnUrl = lineText;

        // valid mirrors whether the array was present, and tags refers to the same list object, so
        // changes made through data.tags also change this response.
        data.valid = hasAdUnitIds;
        data.tags = adUnitIds;

        // flags and urls are parallel arrays: index 0 download, 1 link, 2 phone, 3 Facebook, 4
        // LINE text, so flags[i] pairs with urls[i].
        data.flags = new Boolean[]{enableDownload, enableUrl, enablePhone, enableFacebook, enableLine};
        data.urls = new String[]{downloadUrl, linkUrl, phone, facebookUrl, lineText};
    }

    /**
     * 依據內部廣告類別轉換實作AdBert廣告種類
     *
     * @param code 廣告形態代碼
     * @return 對應廣告形態，找不到回傳null
     */
    public AdType toAdType(String code) {
        // Matching is exact and case-sensitive. A null code throws NullPointerException, and any
        // other code, such as "Banner", returns null, which subclasses store as their media type.
        if (code.equals("banner")) return AdType.BannerNormal;
        if (code.equals("banner_web")) return AdType.BannerWeb;
        if (code.equals("video")) return AdType.BannerVideo;
        if (code.equals("cpm_banner")) return AdType.InsterstitialNormal;
        if (code.equals("cpm_web")) return AdType.InsterstitialWeb;
        if (code.equals("cpm_video")) return AdType.InsterstitialVideo;

        return null;
    }
}
