/*
 * Receives the outcome of an HttpRequest; every method has an empty default, so a subclass
 * overrides only onFail and the onSuccess overload for its result type.
 */
package com.valriria.network;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 廣告回應
 */
public abstract class ResponseCallback {
    public void onSuccess(int code, String response) {
    }

    public void onSuccess(int code, Bitmap bitmap) {
    }

    public void onSuccess(int code, File file) {
    }

    public void onFail(String message) {
    }
}
