/*
 * Ad data whose getters return the matching public fields directly, with the ad type kept in its
 * own field; buttonText and priority have no getter here.
 */
package com.valriria.b;

import com.valriria.c.AdType;

public class NormalAdData extends BaseAdData {
    public AdType adType;

    public String title;
    public String description;
    public String imageUrl;
    public String buttonText;

    /**
     * These are boxed, so isClickable and isVisible return null when unset.
     */
    public Boolean visible;
    public Boolean clickable;
    public int priority;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Boolean isClickable() {
        return clickable;
    }

    @Override
    public Boolean isVisible() {
        return visible;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public AdType getAdType() {
        return adType;
    }
}
