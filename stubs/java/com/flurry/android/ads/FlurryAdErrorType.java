// Stand-in for Flurry's ad error kinds (com.flurry.android:ads); the stand-in ad never fails.

package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH
}
