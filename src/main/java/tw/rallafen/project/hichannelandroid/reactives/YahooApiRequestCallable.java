/*
 * Builds and sends one GET request for a VAST ad. The constructor gathers device and app details
 * into the Builder's key-value map. call() then adds the Google advertising ID and tracking flag,
 * joins the map's values in a fixed order into a URL, and executes it with OkHttp. The Builder's
 * setters are private, so callers can only create a Builder and call build(), which hands it to
 * the constructor to fill. The same Builder instance is shared between construction and call(),
 * and the URL must be built only after getGoogleAdvertisementId() has stored the ID.
 */
package tw.rallafen.project.hichannelandroid.reactives;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.restapi.OkHttpUtils;
import tw.rallafen.project.rtbaseframework.utils.CodeUtils;

public class YahooApiRequestCallable implements Callable<Response> {

  /**
   * Holds URL fragments keyed by the constants below. Each value already carries its parameter
   * name and leading '&', except the prefix, which holds the base URL with its '?'.
   */
  public static class Builder extends ApiMapDataBuilder {

    public Builder() {
      setData(YAHOO_API_PREFIX, "https://mobile.btrll.com/vast?siteId=3871993&it=a&platform=android");
      // Key and value are the same constant, so the device ID type fragment is stored under its
      // own text.
      setData(YAHOO_API_DEVICE_ID_TYPE_PREFIX, YAHOO_API_DEVICE_ID_TYPE_PREFIX);
      setData(YAHOO_API_APP_ID, YAHOO_API_APP_ID_PREFIX);
    }

    /**
     * Each private setter stores a complete name=value fragment, so buildApiUrl() only has to
     * concatenate; a timestamp of 12345 is stored as &n=12345.
     */
    private Builder setTimeStamp(long timeStamp) {
      setData(YAHOO_API_TIMESTAMP, "&n=" + timeStamp);
      return this;
    }

    private Builder setGoogleAdID(String googleAdID) {
      setData(YAHOO_API_ADID, "&br_dpidu=" + googleAdID);
      return this;
    }

    private Builder setAppUrl(String appUrl) {
      setData(YAHOO_API_APP_URL, "&br_appurl=" + appUrl);
      return this;
    }

    private Builder setOsVersion(String osVersion) {
      setData(YAHOO_API_OS_VERSION, "&br_osvers=" + osVersion);
      return this;
    }

    private Builder setCarrier(String carrierName) {
      setData(YAHOO_API_CARRIER_NAME, "&br_carrier=" + carrierName);
      return this;
    }

    private Builder setUserAgent(String userAgent) {
      setData(YAHOO_API_USER_AGENT, "&br_ua=" + userAgent);
      return this;
    }

    private Builder setNetwork(String network) {
      setData(YAHOO_API_NETWORK, "&br_network=" + network);
      return this;
    }

    /**
     * Writes the literal text true or false into the URL.
     */
    private Builder setDoesNotTrackFlag(boolean doesNotTrackFlag) {
      setData(YAHOO_API_DOES_NOT_TRACK, "&br_dnt=" + (doesNotTrackFlag ? "true" : "false"));
      return this;
    }

    private Builder setSdkVersion(String sdkVersion) {
      setData(YAHOO_API_SDK_VERSION, "&br_sdkvers=" + sdkVersion);
      return this;
    }

    public YahooApiRequestCallable build() {
      return new YahooApiRequestCallable(this);
    }
  }

  /**
   * These are keys into the Builder's map, not parameter names; buildApiUrl() lists them in the
   * order their values appear in the URL.
   */
  private final static String YAHOO_API_PREFIX = "_ad_prefix";
  private final static String YAHOO_API_TIMESTAMP = "_ad_timestamp";
  private final static String YAHOO_API_ADID = "_ad_google_ad_id";
  private final static String YAHOO_API_DEVICE_ID_TYPE_PREFIX = "&br_dpidutype=gaid";
  private final static String YAHOO_API_APP_URL = "_ad_appurl";
  private final static String YAHOO_API_OS_VERSION = "_ad_os_version";
  private final static String YAHOO_API_CARRIER_NAME = "_ad_carrier=";
  private final static String YAHOO_API_USER_AGENT = "_ad_user_agent";
  private final static String YAHOO_API_NETWORK = "_ad_network";
  private final static String YAHOO_API_DOES_NOT_TRACK = "_ad_does_not_track";
  private final static String YAHOO_API_SDK_VERSION = "_ad_sdk_version";
  private final static String YAHOO_API_APP_ID = "_ad_package_name";
  private final static String YAHOO_API_APP_ID_PREFIX = "&br_bundle=tw.rallafen.project.hichannelandroid";

  private static String getLogTag() {
    return YahooApiRequestCallable.class.getSimpleName();
  }

  /**
   * Filled by the constructor, completed by getGoogleAdvertisementId(), then read by
   * buildApiUrl().
   */
  private Builder mBuilder;

  private YahooApiRequestCallable(Builder builder) {

    final Context applicationContext = MainApplication.getInstance().getApplicationContext();
    // The timestamp comes from this moment of construction, not from when call() runs.
    final Calendar calendar = Calendar.getInstance();
    final TelephonyManager telephonyManager = (TelephonyManager) applicationContext
        .getSystemService(Context.TELEPHONY_SERVICE);

    //String를 전달할 때, 반드시 URL Encode 처리 해야 한다.
    String urlEncodedAppUrl = "https://play.google.com/store/apps/details?id=tw.rallafen.project.hichannelandroid&hl=zh_TW";
    urlEncodedAppUrl = CodeUtils.getURLEncodedString(urlEncodedAppUrl);
    String urlEncodedCarrierName = CodeUtils.getURLEncodedString(telephonyManager.getNetworkOperatorName());
    String osVersionString = android.os.Build.VERSION.RELEASE;
    String networkType = CodeUtils.getNetworkAccessType(applicationContext);
    final String model = android.os.Build.MODEL;

    final float scale = applicationContext.getResources().getDisplayMetrics().density;
    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; a density of
    // 3 gives 3.00.
    final String formattedScale = String.format(Locale.ENGLISH, "%.2f", scale);

    String userAgent = CodeUtils.getURLEncodedString("tw.rallafen.project.hichannelandroid" + "/" + applicationContext.getString(R.string.app_version) + " ");
    userAgent += "(" + CodeUtils.getURLEncodedString(model) + ";";
    userAgent += CodeUtils.getURLEncodedString(" Android "+ osVersionString) + ";";
    userAgent += CodeUtils.getURLEncodedString(" Scale/" + formattedScale) + ")";
    // Turns any '+' left in the encoded user agent into %20, so spaces come out as %20.
    userAgent = userAgent.replaceAll("\\+", "%20");

    // The true passed to setDoesNotTrackFlag is only a starting value; getGoogleAdvertisementId()
    // sets the flag again from the device's ad tracking setting before the URL is built.
    builder
        .setTimeStamp(calendar.getTimeInMillis())
        .setAppUrl(urlEncodedAppUrl)
        .setOsVersion(osVersionString)
        .setCarrier(urlEncodedCarrierName)
        .setUserAgent(userAgent)
        .setNetwork(networkType)
        .setDoesNotTrackFlag(true)
        .setSdkVersion(osVersionString);

    mBuilder = builder;
  }

  /**
   * Wraps any failure, Errors included, in ApiCodeException with code 99998, so callers handle a
   * single exception type.
   */
  @Override
  public Response call() throws Exception {

    try {
      return issueApiRequest();
    } catch (Throwable e) {
      throw new ApiCodeException("99998", e);
    }
  }

  /**
   * Order matters: the ad ID must be in the map before buildApiUrl() reads it. execute() is
   * synchronous, so this blocks the calling thread until the response arrives.
   */
  private Response issueApiRequest() throws Exception {

    getGoogleAdvertisementId();

    String constructedUrl = buildApiUrl();
    final Request.Builder builder = new Request.Builder()
        .url(constructedUrl);
    return OkHttpUtils.getInstance(false).newCall(builder.build()).execute();
  }

  private void getGoogleAdvertisementId() throws Exception {

    Context applicationContext = MainApplication.getInstance().getApplicationContext();

    // Blocking call into Google Play services; it throws if run on the main thread or if the
    // services are unavailable, and call() turns that into ApiCodeException.
    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
    String googleAdvertisementID = info.getId();
    boolean doesNotTrackFlag = info.isLimitAdTrackingEnabled();

    mBuilder
        .setGoogleAdID(googleAdvertisementID)
        .setDoesNotTrackFlag(doesNotTrackFlag);
  }

  private String buildApiUrl() {

    String constructedUrl = "";
    // Fixed order of fragments: the prefix must come first because it holds the base URL and the
    // '?', while every later fragment starts with '&'.
    String[] YahooApiSequence = new String[] {
        YAHOO_API_PREFIX,
        YAHOO_API_TIMESTAMP,
        YAHOO_API_ADID,
        YAHOO_API_DEVICE_ID_TYPE_PREFIX,
        YAHOO_API_APP_URL,
        YAHOO_API_OS_VERSION,
        YAHOO_API_CARRIER_NAME,
        YAHOO_API_USER_AGENT,
        YAHOO_API_NETWORK,
        YAHOO_API_DOES_NOT_TRACK,
        YAHOO_API_SDK_VERSION,
        YAHOO_API_APP_ID
    };

    for (String key: YahooApiSequence) {
      String value = mBuilder.retrieveData(key);
      constructedUrl += value;
    }

    return constructedUrl;
  }
}
