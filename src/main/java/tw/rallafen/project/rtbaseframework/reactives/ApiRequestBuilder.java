/*
 * Holds the settings of one API call in plain fields, which a BaseApiRequestCallable reads back
 * through the getters. Nothing is checked or copied: each setter overwrites its field, so the last
 * call wins. Fields that are never set stay null, false or 0.
 */
package tw.rallafen.project.rtbaseframework.reactives;

/**
 * The plain settings of one API call; every setter returns this builder.
 */
public class ApiRequestBuilder implements ApiParameterSetDelegate {

    private String bApiUrl;
    private String bDeviceToken;
    private String bAccessToken;
    private String bAesKey;
    private String bAesIv;
    private boolean bAesEncoding;
    private boolean bHttpLog;
    private boolean bCache;
    /**
     * Kept as given and handed back by getApiDataDelegate; this class never calls it.
     */
    private ApiDataDelegate bApiDataDelegate;
    /**
     * Stored and returned as a raw long; this class gives it no unit and applies it nowhere.
     */
    private long bTimeGap;

    /**
     * Every setter returns this same instance typed as ApiParameterSetDelegate, so a chain can
     * call only that interface's methods unless it casts.
     */
    @Override
    public ApiParameterSetDelegate setApiDataDelegate(ApiDataDelegate apiDataDelegate) {
        bApiDataDelegate = apiDataDelegate;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setApiUrl(String apiUrl) {
        bApiUrl = apiUrl;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setDeviceToken(String deviceToken) {
        bDeviceToken = deviceToken;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setAccessToken(String accessToken) {
        bAccessToken = accessToken;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setAesKey(String aesKey) {
        bAesKey = aesKey;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setAesIv(String aesIv) {
        bAesIv = aesIv;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setAesEncodingEnableFlag(boolean flag) {
        bAesEncoding = flag;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setHttpLogEnableFlag(boolean flag) {
        bHttpLog = flag;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setCacheEnableFlag(boolean flag) {
        bCache = flag;
        return this;
    }

    @Override
    public ApiParameterSetDelegate setTimeGap(long timeGap) {
        bTimeGap = timeGap;
        return this;
    }

    /**
     * Getters return the current field, so a callable holding this builder sees values from
     * setters called after the callable was made.
     */
    @Override
    public String getApiUrl() {
        return bApiUrl;
    }

    @Override
    public String getDeviceToken() {
        return bDeviceToken;
    }

    @Override
    public String getAccessToken() {
        return bAccessToken;
    }

    @Override
    public String getAesKey() {
        return bAesKey;
    }

    @Override
    public String getAesIv() {
        return bAesIv;
    }

    @Override
    public boolean doesEnableAesEncoding() {
        return bAesEncoding;
    }

    @Override
    public boolean doesEnableHttpLog() {
        return bHttpLog;
    }

    @Override
    public boolean doesEnableCache() {
        return bCache;
    }

    @Override
    public ApiDataDelegate getApiDataDelegate() {
        return bApiDataDelegate;
    }

    @Override
    public long getTimeGap() {
        return bTimeGap;
    }
}
