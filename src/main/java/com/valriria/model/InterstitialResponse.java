/*
 * Parses an interstitial ad reply. After the shared AdResponse fields, it reads the media type,
 * three fill banner URLs, media sources and display flags. toInterstitialInfo returns them in a
 * new WebAdData together with the shared values from fillAdInfo.
 */
package com.valriria.model;

import com.valriria.b.WebAdData;
import com.valriria.c.AdType;
import com.valriria.c.ParamKey;

import org.json.JSONException;

/**
 * 插頁實作廣告訊息
 */
public class InterstitialResponse extends AdResponse {

    private String fillBannerUrl;
    private String fillBannerPortraitUrl;
    private String fillBannerLandscapeUrl;

    private String mediaSourceUrl;
    private String mediaSourceSmallUrl;
    private AdType mediaType;
    private String creativeUrl;

    private Boolean isFullScreen;
    private Boolean isAbsolute;
    private Boolean isAdServing;

    public InterstitialResponse(String body) throws JSONException {
        super(body);
        // mediaType is null when the code is not one of the six that toAdType knows.
        mediaType = super.toAdType(jsonData.getString(ParamKey.MediaType.getValue()));
        creativeUrl = jsonData.getString(ParamKey.CreativeUrl.getValue());
        fillBannerUrl = jsonData.getString(ParamKey.FillbannerUrl.getValue());
        fillBannerPortraitUrl = jsonData.getString(ParamKey.FillBannerUrlPortraitUrl.getValue());
        fillBannerLandscapeUrl = jsonData.getString(ParamKey.FillBannerUrlLandscapeUrl.getValue());
        mediaSourceUrl = jsonData.getString(ParamKey.MediaSourceUrl.getValue());
        mediaSourceSmallUrl = jsonData.getString(ParamKey.MediaSourceSmallUrl.getValue());
        // isFullScreen is read as a JSON boolean, while isAbsolute below is a "Y" flag string in
        // which any other value means false.
        isFullScreen = jsonData.getBoolean(ParamKey.IsFullScreen.getValue());
        isAbsolute = jsonData.getString(ParamKey.IsAbsolute.getValue()).equals("Y");
        isAdServing = jsonData.getBoolean(ParamKey.IsAdServing.getValue());
    }

    /**
     * 回傳插頁資訊
     *
     * @return 通用廣告結構
     */
    public WebAdData toInterstitialInfo() {
        // Each call builds a new object; fillAdInfo runs first, then the interstitial fields are
        // set, none of which fillAdInfo assigns.
        WebAdData adInfo = new WebAdData();
        super.fillAdInfo(adInfo);
        adInfo.adType = mediaType;
        adInfo.title = fillBannerUrl;
        adInfo.subtitle = fillBannerPortraitUrl;
        adInfo.actionText = fillBannerLandscapeUrl;
        adInfo.imageUrl = mediaSourceUrl;
        adInfo.description = mediaSourceSmallUrl;
        adInfo.buttonText = creativeUrl;
        adInfo.isPlayable = isFullScreen;
        adInfo.clickable = isAbsolute;
        adInfo.visible = isAdServing;

        return adInfo;
    }
}
