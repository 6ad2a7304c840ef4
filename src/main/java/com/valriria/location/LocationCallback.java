/*
 * Receives the result of one location lookup: coordinates or an error message.
 */
package com.valriria.location;

/**
 * 經緯度偵測回傳介面
 */
public interface LocationCallback {
    void onLocationFound(double latitude, double longitude);
    void onLocationError(String error);
}
