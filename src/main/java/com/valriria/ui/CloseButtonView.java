/*
 * Centres a close icon inside a RelativeLayout, sizing the icon to sixty percent of the size given
 * by the parent.
 */
package com.valriria.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valriria.c.ImageAssets;

public class CloseButtonView extends RelativeLayout {
    private boolean dimmed = false;
    private int size;

    public CloseButtonView(Context context, int parentSize) {
        super(context);
        // For a parentSize of 47, 47 × 0.6 = 28.2, which the cast truncates to an icon 28 pixels
        // square.
        size = (int) (parentSize * 0.6);
        setupViews();
    }

    private void setupViews() {
        ImageView closeImage = new ImageView(getContext());
        // Added first because getLayoutParams stays null until the view joins this RelativeLayout,
        // which then supplies the RelativeLayout.LayoutParams that the cast and centring rule
        // below need.
        addView(closeImage);
        closeImage.setImageDrawable(ImageAssets.ValririaImageDelete.getDrawable(getContext()));
        ((RelativeLayout.LayoutParams) closeImage.getLayoutParams() ).addRule(RelativeLayout.CENTER_IN_PARENT);
        closeImage.getLayoutParams().width = size;
        closeImage.getLayoutParams().height = size;

        if (dimmed) {
            Drawable drawable = closeImage.getDrawable();
            drawable.setAlpha(180);
            closeImage.setImageDrawable(drawable);
        }
    }

}
