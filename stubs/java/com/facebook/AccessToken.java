// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core). There is no
// current token until a sign-in through LoginManager sets one; a change is told to every
// AccessTokenTracker that is tracking.

package com.facebook;

public final class AccessToken {

    private static volatile AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        final AccessToken old = sCurrentAccessToken;
        sCurrentAccessToken = accessToken;
        if (old != accessToken) {
            AccessTokenTracker.notifyTracking(old, accessToken);
        }
    }

    /**
     * The stand-in's tokens don't expire, so there is nothing to refresh.
     */
    public static void refreshCurrentAccessTokenAsync() {
    }
}
