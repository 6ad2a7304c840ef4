// Stand-in for the Facebook SDK's Profile (com.facebook.android:facebook-core). There is no
// current profile until one is fetched for a current token; the stand-in's sign-in knows no name.

package com.facebook;

public final class Profile {

    private static volatile Profile sCurrentProfile;

    private Profile() {
    }

    public String getName() {
        return null;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }

    public static void fetchProfileForCurrentAccessToken() {
        sCurrentProfile = AccessToken.getCurrentAccessToken() == null ? null : new Profile();
    }
}
