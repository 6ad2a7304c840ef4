/*
 * Web ad data whose abstract getters return the matching public fields; subtitle, buttonText,
 * actionText and isPlayable are extra fields with no getter here.
 */
package com.valriria.b;

import com.valriria.c.AdType;

public class WebAdData extends BaseAdData {
    public AdType adType;

    public String title;
    public String subtitle;
    public String description;
    public String buttonText;
    public String imageUrl;
    public String actionText;

    /**
     * The getters return these boxed values as set, so an unset field yields null.
     */
    public Boolean clickable;
    public Boolean visible;
    public Boolean isPlayable;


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
