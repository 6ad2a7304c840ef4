// Stand-in for one asset of a Flurry native ad (com.flurry.android:ads): its value, a text or an
// image URL.

package com.flurry.android.ads;

public class FlurryAdNativeAsset {

    private final String mValue;

    FlurryAdNativeAsset(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
