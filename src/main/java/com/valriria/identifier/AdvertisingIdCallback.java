/*
 * Receives the fetched advertising identifier, empty when none was obtained.
 */
package com.valriria.identifier;

public interface AdvertisingIdCallback {
    public void onResult(String id);
}
