/*
 * Looks up the device's advertising identifier and caches it in a static field once a non-null
 * value is read. Until then, each call starts a new background thread for the blocking Play
 * services lookup and posts the result to the main looper. Once an id is cached, calls answer
 * straight from the cache on the caller's thread. Failures are logged, and the callback still runs
 * with an empty string.
 */
package com.valriria.identifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valriria.c.ErrorCode;
import com.valriria.util.AdLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdFetcher {
    /**
     * While this is empty, fetch keeps starting a new lookup; the worker thread writes it and
     * callbacks read it.
     */
    private static String advertisingId = "";


    public static void fetch(final Context context, final AdvertisingIdCallback callback) {
        if (!advertisingId.isEmpty()) {
            // This runs synchronously on the caller's thread, unlike the posted callback below.
            callback.onResult(advertisingId);
            return;
        }
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String id = adInfo.getId();
                        // A null id leaves the cache empty, so the next fetch tries again.
                        if (id != null) {
                            advertisingId = id;
                        }
                    } catch (ClassCastException e1) {
                        AdLog.logException(e1);
                    } catch (Exception e2) {
                        AdLog.logException(e2);
                    }
                    if (advertisingId.isEmpty()) {
                        AdLog.error("UUID", ErrorCode.ERROR_UUID_EMPTY.getMessage());
                    }

                    // Deliver the result on the main thread
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(advertisingId);
                        }
                    });
                }
            });
            thread.start();
        } catch (Exception e) {
            // Logged as a debug line when an id is already cached, otherwise as an exception.
            if (!advertisingId.isEmpty()) {
                AdLog.debug("UUID", "UUID: " + advertisingId);
            } else {
                AdLog.logException(e);
            }
        }
    }

}
