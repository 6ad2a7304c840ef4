package com.valriria.b;

import com.valriria.c.AdType;

import org.json.JSONObject;

/**
 * Base getters return fixed placeholders: the content lives in jsonData, with the tracking and
 * click URLs beside it. getAdType returns null, so a switch on it throws.
 */
public class JsonAdData extends BaseAdData {
    public JSONObject jsonData;
    public String trackingUrl = "", clickTrackingUrl = "", clickTarget = "";


    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public Boolean isClickable() {
        return false;
    }

    @Override
    public Boolean isVisible() {
        return false;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public AdType getAdType() {
        return null;
    }
}
