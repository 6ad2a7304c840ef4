// Stand-in for Google Mobile Ads (play-services-ads, the legacy API before 20.0): the ad event
// callbacks the ad views call on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
