package com.valriria.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The SDK's own images, drawn in code since the SDK ships no resources. Each call returns a new
 * Drawable, so callers may change it.
 */
public enum ImageAssets {
    /**
     * The close mark: a plain light grey disc, visible on the dark ad background.
     */
    ValririaImageDelete;

    public Drawable getDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFE0E0E0);
        return drawable;
    }
}
