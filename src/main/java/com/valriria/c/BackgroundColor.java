/*
 * Overlay background colours stored as #AARRGGBB strings; getColor parses them with
 * Color.parseColor into packed ARGB ints on every call.
 */
package com.valriria.c;

import android.graphics.Color;

public enum BackgroundColor {
    VideoBackgroupd("#50000000"),
    InsterstitialBackground("#CC000000"),
    InsterstitialBackgroundLight("#30000000"),
    EndingCardbackground("#50000000");

    public String colorCode;

    BackgroundColor(String colorString) {
        colorCode = colorString;
    }

    public int getColor() {
        return Color.parseColor(colorCode);
    }
}
