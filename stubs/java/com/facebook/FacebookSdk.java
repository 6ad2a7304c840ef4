// Stand-in for the Facebook SDK's core (com.facebook.android:facebook-core), a sign-in service no
// registry here serves. It owns the block of request codes that ShareDialog and LoginManager
// start FacebookActivity with.

package com.facebook;

public final class FacebookSdk {

    private static final int REQUEST_CODE_BASE = 0x6B00;
    private static final int REQUEST_CODE_COUNT = 16;

    public static final int SHARE_REQUEST_CODE = REQUEST_CODE_BASE;
    public static final int LOGIN_REQUEST_CODE = REQUEST_CODE_BASE + 1;

    private FacebookSdk() {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= REQUEST_CODE_BASE && requestCode < REQUEST_CODE_BASE + REQUEST_CODE_COUNT;
    }
}
