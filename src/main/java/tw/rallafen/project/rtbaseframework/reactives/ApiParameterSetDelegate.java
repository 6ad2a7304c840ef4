/*
 * Adds one chainable setter for each getter of ApiParameterDelegate, and each setter returns the
 * delegate so calls can be strung together. Only the contracts are declared here; how values are
 * checked or stored is up to implementations.
 */
package tw.rallafen.project.rtbaseframework.reactives;

public interface ApiParameterSetDelegate extends ApiParameterDelegate {

    ApiParameterSetDelegate setApiDataDelegate(ApiDataDelegate apiDataDelegate);

    ApiParameterSetDelegate setApiUrl(String apiUrl);

    ApiParameterSetDelegate setDeviceToken(String deviceToken);

    ApiParameterSetDelegate setAccessToken(String accessToken);

    ApiParameterSetDelegate setAesKey(String aesKey);

    ApiParameterSetDelegate setAesIv(String aesIv);

    /**
     * These three boolean setters pair with the doesEnable getters for AES encoding, HTTP logging
     * and caching.
     */
    ApiParameterSetDelegate setAesEncodingEnableFlag(boolean flag);

    ApiParameterSetDelegate setHttpLogEnableFlag(boolean flag);

    ApiParameterSetDelegate setCacheEnableFlag(boolean flag);

    ApiParameterSetDelegate setTimeGap(long timeGap);

}
