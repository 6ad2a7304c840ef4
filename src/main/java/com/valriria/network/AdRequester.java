/*
 * Collects device and app details and turns them into the query string of an ad server GET
 * request. The constructor gathers the values that stay the same for every request: a one-time
 * last known location, device id, OS version, connection type, operator, MAC address, language and
 * country. Each guarded lookup is left as an empty string if it throws. createRequest then adds
 * the per-call values (app id, key, unit id, orientation, screen size, permission and sensor list)
 * and wraps the URL in an HttpRequest without sending it.
 */
package com.valriria.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valriria.c.HttpMethod;
import com.valriria.c.PermissionType;
import com.valriria.c.RequestParam;
import com.valriria.c.SdkConstant;
import com.valriria.c.SensorType;
import com.valriria.util.DeviceInfo;
import com.valriria.util.AdLog;
import com.valriria.util.SensorChecker;
import com.valriria.util.PermissionChecker;
import com.valriria.util.ScreenInfo;
import com.valriria.util.UuidEncoder;
import com.valriria.location.LocationCallback;
import com.valriria.location.LocationProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 取得廣告需要帶入參數與值
 */
public class AdRequester {

    private Context context;
    private PermissionChecker permissionChecker;
    private SensorChecker sensorChecker;
    private ScreenInfo screenInfo;

    private String deviceId = "";
    private String osVersion = "";
    private String gpsLocation = "";
    private String operatorName = "";
    private String macAddress = "";
    private String connectType = "";
    private String language = "";
    private String country = "";

    public AdRequester(Context context, PermissionChecker permissionChecker, DeviceInfo deviceInfo, SensorChecker sensorChecker, ScreenInfo screenInfo) {
        this.context = context;
        this.permissionChecker = permissionChecker;
        this.sensorChecker = sensorChecker;
        this.screenInfo = screenInfo;

        //region 抓GPS座標初始化，在callback設定gpsLocation Value
        LocationCallback listener = new LocationCallback() {
            @Override
            public void onLocationFound(double latitude, double longitude) {
                gpsLocation = latitude + "," + longitude;
            }
            @Override
            public void onLocationError(String error) {
                gpsLocation = "";
            }
        };
        LocationProvider locationProvider = new LocationProvider(context, permissionChecker, listener);
        // The location is read only here, so every request from this instance carries the position
        // known at construction time.
        locationProvider.updateLocation();
        //endregion
        //裝置ID
        deviceId = DeviceInfo.getDeviceId();
        //作業系統版本
        osVersion = DeviceInfo.getOsVersion();
        //region 連線型態
        try {
            // Each remaining lookup is guarded on its own, so one failure blanks only its own
            // field and the others are still filled.
            connectType = deviceInfo.getConnectType();
        } catch (Exception e) {
            AdLog.logException(e);
        }
        //endregion
        //網路業者
        try {
            operatorName = deviceInfo.getOperatorName();
        } catch (Exception e) {
            AdLog.logException(e);
        }
        //MAC ADDRESS
        try {
            macAddress = deviceInfo.getMacAddress();
        } catch (Exception e) {
            AdLog.logException(e);
        }
        //語言
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            AdLog.logException(e);
        }
        //國家
        try {
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            AdLog.logException(e);
        }
    }

    /**
     * 建構廣告伺服器請求訊息，但尚未發出與執行
     *
     * @param appId      AppId
     * @param appKey     AppKey
     * @param uuid       AdUnitId或者UUID
     * @param singleSign true -> AppRequest=Y
     *                   false -> AppRequest=N
     * @return 內部封裝HttpRequest
     */
    public HttpRequest createRequest(String appId, String appKey, String uuid, Boolean singleSign) {
        String adxUrl = SdkConstant.ADX_API_URL.getValue();
        String version = SdkConstant.SDK_VERSION.getValue();
        // The unit id is sent twice: once encoded by UuidEncoder and once as given.
        String acUUID = UuidEncoder.encode(uuid);
        // Orientation is "0" in portrait and "1" otherwise. singleSign must not be null, because
        // unboxing it on the next line would throw.
        String orientation = screenInfo.isPortrait() ? "0" : "1";
        String appRequest = singleSign ? "Y" : "N";
        //螢幕大小
        String screenSize = screenInfo.getScreenSize();
        // Permissions and sensors are checked on each call, so permissions granted after
        // construction are included.
        String permissionList = getPermissionList();
        // Uri.Builder encodes each value, and an empty field still appears as a key with no value.
        Uri uri = Uri.parse(adxUrl).buildUpon()
                .appendQueryParameter(RequestParam.AC.getValue(), acUUID)
                .appendQueryParameter(RequestParam.UUID.getValue(), uuid)
                .appendQueryParameter(RequestParam.AppId.getValue(), appId)
                .appendQueryParameter(RequestParam.AppKey.getValue(), appKey)
                .appendQueryParameter(RequestParam.Orientation.getValue(), orientation)
                .appendQueryParameter(RequestParam.AppRequest.getValue(), appRequest)
                .appendQueryParameter(RequestParam.SDKVersion.getValue(), version)
                .appendQueryParameter(RequestParam.Device.getValue(), deviceId)
                .appendQueryParameter(RequestParam.OSVersion.getValue(), osVersion)
                .appendQueryParameter(RequestParam.MacAddress.getValue(), macAddress)
                .appendQueryParameter(RequestParam.GPS.getValue(), gpsLocation)
                .appendQueryParameter(RequestParam.OperatorName.getValue(), operatorName)
                .appendQueryParameter(RequestParam.ConnectType.getValue(), connectType)
                .appendQueryParameter(RequestParam.Country.getValue(), country)
                .appendQueryParameter(RequestParam.Language.getValue(), language)
                .appendQueryParameter(RequestParam.ScreenSize.getValue(), screenSize)
                .appendQueryParameter(RequestParam.Permission.getValue(), permissionList)
                .appendQueryParameter(RequestParam.IsElf.getValue(), "false")
                .appendQueryParameter(RequestParam.UseAdUnitId.getValue(), "true")
                .build();
        // Returns null if the built text is not a valid URL, so callers must check before execute.
        HttpRequest request = null;
        try {
            request = new HttpRequest(context, HttpMethod.GET, new URL(uri.toString()));
        } catch (MalformedURLException e) {
            AdLog.logException(e);
        }

        return request;
    }

    /**
     * 取得裝置權限與有無支援的感測器清單
     *
     * @return 到ＳＤＫ狀態為止，有的權限與感測器
     */
    private String getPermissionList() {
        ArrayList<String> list = new ArrayList<>();
        if (permissionChecker.hasPermission(PermissionType.VIBRATE.getValue()))
            list.add(PermissionType.VIBRATE.getShortName());
        if (permissionChecker.hasPermission(PermissionType.ALBUM.getValue()))
            list.add(PermissionType.ALBUM.getShortName());
        // The camera entry needs both storage write and camera permission; either one alone adds
        // nothing.
        if (permissionChecker.hasPermission(PermissionType.WRITE_EXTERNAL_STORAGE.getValue())
                && permissionChecker.hasPermission(PermissionType.CAMERA.getValue()))
            list.add(PermissionType.CAMERA.getShortName());
        if (sensorChecker.hasSensor(SensorType.SHAKE))
            list.add(SensorType.SHAKE.getSensorName());
        if (sensorChecker.hasSensor(SensorType.DISTANCE))
            list.add(SensorType.DISTANCE.getSensorName());
        if (sensorChecker.hasSensor(SensorType.LIGHT))
            list.add(SensorType.LIGHT.getSensorName());
        // Example: with only the vibrate permission and a light sensor, the result is those two
        // names joined by one comma; with neither, it is an empty string.
        return TextUtils.join(",", list);
    }
}
