// Stand-in for Google Mobile Ads (play-services-ads, the legacy API before 20.0): an ad request,
// made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * The error code a load with no ad unit id reports.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
