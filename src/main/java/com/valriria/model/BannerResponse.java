/*
 * Parses a banner ad reply. After the shared fields from AdResponse, it reads the media type and
 * the banner keys, and toBannerInfo returns them in a new NormalAdData together with the shared
 * values from fillAdInfo.
 */
package com.valriria.model;

import com.valriria.b.NormalAdData;
import com.valriria.c.AdType;
import com.valriria.c.ParamKey;

import org.json.JSONException;

/**
 * 橫幅廣告實作訊息格式
 */
public class BannerResponse extends AdResponse {

    private String bannerUrl;
    private AdType mediaType;
    private String creativeUrl;
    private String fillBannerPortraitUrl;
    private String mediaSourceUrl;
    private String mediaSourceSmallUrl;
    private Boolean isInitExpand;
    private Boolean isAbsolute;
    private Boolean isAdServing;

    public BannerResponse(String context) throws JSONException {
        super(context);
        mediaType = super.toAdType(jsonData.getString(ParamKey.MediaType.getValue()));
        bannerUrl = jsonData.getString(ParamKey.BannerUrl.getValue());
        fillBannerPortraitUrl = jsonData.getString(ParamKey.FillBannerUrlPortraitUrl.getValue());
        mediaSourceUrl = jsonData.getString(ParamKey.MediaSourceUrl.getValue());
        mediaSourceSmallUrl = jsonData.getString(ParamKey.MediaSourceSmallUrl.getValue());
        creativeUrl = jsonData.getString(ParamKey.CreativeUrl.getValue());
        // Only the exact string "Y" gives true; "N", "y" or an empty string give false.
        isInitExpand = jsonData.getString(ParamKey.IsInitExpand.getValue()).equals("Y");
        isAbsolute = jsonData.getString(ParamKey.IsAbsolute.getValue()).equals("Y");
        isAdServing = jsonData.getBoolean(ParamKey.IsAdServing.getValue());
    }

    /**
     * 取得橫幅廣告資訊
     *
     * @return 通用結構
     */
    public NormalAdData toBannerInfo() {
        // Each call builds a new object; fillAdInfo runs first, and the lines after it set fields
        // that fillAdInfo does not assign.
        NormalAdData adInfo = new NormalAdData();
        super.fillAdInfo(adInfo);
        adInfo.adType = mediaType;
        adInfo.title = bannerUrl;
        adInfo.imageUrl = mediaSourceUrl;
        adInfo.description = mediaSourceSmallUrl;
        adInfo.buttonText = creativeUrl;
        adInfo.clickable = isAbsolute;
        adInfo.visible = isAdServing;

        return adInfo;
    }
}
