/*
 * Maps each ad parameter to its wire key string, read through getValue; keys are case sensitive
 * and do not always match the constant name, for example IsInitExpand maps to "IniExpand" and
 * IsAbsolute to "absolute".
 */
package com.valriria.c;

public enum ParamKey {
    AppId("appId"),
    AppKey("appKey"),
    Pid("pid"),
    MediaType("mediaType"),
    IsAbsolute("absolute"),
    IsFullScreen("isFullScreen"),   //代表是否可以全螢幕顯示
    IsInitExpand("IniExpand"),
    IsAdServing("adServing"),
    ShareReturnUrl("shareReturnUrl"),
    ExposureReturnUrl("exposureUrl"),
    ActionReturnUrl("actionReturnUrl"),
    DurationReturnUrl("durationReturnUrl"),

    /**
     * Flags and targets pair up by meaning, as ValririaCoverAD reads them: enable_url with
     * linkUrl, enable_download with downloadUrl, enable_fb with fbUrl, enable_phone with phone and
     * enable_line with lineTxt.
     */
    EnableDownload("enable_download"), //是否開啟下載 function
    EnableFacebook("enable_fb"),    //是否開啟 Facebook function
    EnableLine("enable_line"),  //是否開啟 Line function
    EnablePhone("enable_phone"),    //是否開啟 電話 function
    EnableUrl("enable_url"),  //是否開啟 開啟 url function
    FacebookUrl("fbUrl"),
    GoogleAnalyticsUrl("gaUrl"),
    LinkUrl("linkUrl"),    //URL link 的目的url
    DownloadUrl("downloadUrl"), //下載 目的url
    UrlOpenMethod("url_open"),
    Phone("phone"),
    FacebookPageId("fbPageId"),
    LineText("lineTxt"),    //分享到line時的分享文字
    DefaultValid("defaultValid"),

    BannerUrl("bannerUrl"),
    FillbannerUrl("fillbannerUrl"),
    FillBannerUrlPortraitUrl("fillbannerUrl_P"),
    FillBannerUrlLandscapeUrl("fillbannerUrl_L"),
    MediaSourceUrl("mediaSrc"),
    MediaSourceSmallUrl("mediaSrc_S"),
    CreativeUrl("creativeUrl"),

    Ad("ad"),
    AdUnitId("ad_unit_id");

    private String value;

    ParamKey(String keyValue) {
        value = keyValue;
    }

    public String getValue() {
        return value;
    }
}
