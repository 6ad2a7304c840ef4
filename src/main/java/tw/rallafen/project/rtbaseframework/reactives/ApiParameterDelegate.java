/*
 * Read-only view of the settings an API call needs: the endpoint URL, device and access tokens,
 * AES key and IV, three feature flags, the request data and a long time gap.
 */
package tw.rallafen.project.rtbaseframework.reactives;

public interface ApiParameterDelegate {

    String getApiUrl();

    String getDeviceToken();

    String getAccessToken();

    String getAesKey();

    String getAesIv();

    boolean doesEnableAesEncoding();

    boolean doesEnableHttpLog();

    boolean doesEnableCache();

    ApiDataDelegate getApiDataDelegate();

    long getTimeGap();

}
