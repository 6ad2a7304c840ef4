// Stand-in for Google Mobile Ads (play-services-ads, the legacy API before 20.0): banner sizes;
// SMART_BANNER fills the width.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
