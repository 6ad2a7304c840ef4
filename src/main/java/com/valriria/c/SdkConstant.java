/*
 * Fixed SDK strings, namely the version, the API endpoint and one more value, read through
 * getValue.
 */
package com.valriria.c;

public enum SdkConstant {

    SDK_VERSION("4.3.0n"),
    ADX_API_URL("https://api.adservice.example/api/app"),
    RECIPROCAL("5YCS5pW456eS");

    private String value;

    SdkConstant(String keyValue) {
        value = keyValue;
    }

    public String getValue() {
        return value;
    }

}
