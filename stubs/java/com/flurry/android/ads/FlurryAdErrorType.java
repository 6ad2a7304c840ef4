package com.flurry.android.ads;

// Stand-in for Flurry's ad error kinds (com.flurry.android:ads); the stand-in ad never fails.

public enum FlurryAdErrorType {
    FETCH
}
