/*
 * Keys for the ad request, each mapped through getValue to the string sent on the wire; the casing
 * differs from ParamKey, for example AppId sends "appID" here but "appId" there.
 */
package com.valriria.c;

public enum RequestParam {
    AC("ac"),
    UUID("uuid"),
    AppId("appID"),
    AppKey("appKey"),
    Orientation("orientation"),
    AppRequest("appRequest"),
    SDKVersion("SDKVersion"),
    Device("device"),
    OSVersion("OSVersion"),
    MacAddress("macAddress"),
    GPS("GPS"),
    OperatorName("operatorName"),
    ConnectType("connectType"),
    Country("country"),
    Language("language"),
    ScreenSize("screenSize"),
    Permission("permission"),
    IsElf("isElf"),
    UseAdUnitId("useAdUnitId");

    private String value;

    RequestParam(String keyValue) {
        value = keyValue;
    }

    public String getValue() {
        return value;
    }
}
