// Stand-in for Flurry's native ads (com.flurry.android:ads), which no registry here serves.
// fetchAd answers its listener on the main looper with onFetched and one plain ad: text assets
// and image URLs on the stub server.

package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdNative {

    private final String mAdSpace;
    private final Map<String, FlurryAdNativeAsset> mAssets = new HashMap<>();
    private FlurryAdNativeListener mListener;
    private View mTrackingView;

    public FlurryAdNative(Context context, String adSpace) {
        mAdSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        mListener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported after destroy().
                if (mListener == null) {
                    return;
                }
                mAssets.clear();
                putAsset("headline", "Ad in " + mAdSpace);
                putAsset("summary", "A plain native ad for ad space " + mAdSpace);
                putAsset("source", "Flurry");
                putAsset("appCategory", "Music");
                putAsset("secHqImage", "https://media.example/ad/flurry_image.png");
                putAsset("secHqBrandingLogo", "https://media.example/ad/flurry_logo.png");
                mListener.onFetched(FlurryAdNative.this);
            }
        });
    }

    private void putAsset(String name, String value) {
        mAssets.put(name, new FlurryAdNativeAsset(value));
    }

    /**
     * The named asset of the fetched ad, or null when the ad has none by that name.
     */
    public FlurryAdNativeAsset getAsset(String name) {
        return mAssets.get(name);
    }

    public void setTrackingView(View view) {
        mTrackingView = view;
    }

    public void destroy() {
        mListener = null;
        mTrackingView = null;
        mAssets.clear();
    }
}
