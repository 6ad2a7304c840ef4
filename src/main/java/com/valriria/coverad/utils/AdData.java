package com.valriria.coverad.utils;

/**
 * One cover ad: the action a click carries out (type line, url, fb, phone or download, and its
 * value), the app's ids and advertising id, the cover page URL, mediaType, exposureUrl, the URLs that
 * take the click and loaded reports, pid (also the URL that takes the action report) and the
 * Facebook page id.
 */
public class AdData {
    private String actionType, actionValue, appId, appKey, advertisingId, coverUrl, clickReportUrl,
            mediaType, exposureUrl, loadedReportUrl, pid, fbPageId;

    public void setActionType(String value) { actionType = value; }
    public void setActionValue(String value) { actionValue = value; }
    public void setAppId(String value) { appId = value; }
    public void setAppKey(String value) { appKey = value; }
    public void setAdvertisingId(String value) { advertisingId = value; }
    public void setCoverUrl(String value) { coverUrl = value; }
    public void setClickReportUrl(String value) { clickReportUrl = value; }
    public void setMediaType(String value) { mediaType = value; }
    public void setExposureUrl(String value) { exposureUrl = value; }
    public void setLoadedReportUrl(String value) { loadedReportUrl = value; }
    public void setPid(String value) { pid = value; }
    public void setFbPageId(String value) { fbPageId = value; }

    public String getActionType() { return actionType; }
    public String getActionValue() { return actionValue; }
    public String getAppId() { return appId; }
    public String getAppKey() { return appKey; }
    public String getAdvertisingId() { return advertisingId; }
    public String getCoverUrl() { return coverUrl; }
    public String getClickReportUrl() { return clickReportUrl; }
    public String getLoadedReportUrl() { return loadedReportUrl; }
    public String getPid() { return pid; }
}
