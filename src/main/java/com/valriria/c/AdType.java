/*
 * Ad formats: three banner kinds and four interstitial kinds.
 */
package com.valriria.c;

public enum AdType {
    BannerNormal,
    BannerWeb,
    BannerVideo,
    InsterstitialNormal,
    InsterstitialWeb,
    InsterstitialVideo,
    InsterstitialWebAR
}
