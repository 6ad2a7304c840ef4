/*
 * Serializable ad record shared by the ad data subclasses: public fields hold the common server
 * parameters and tracking URLs, while each subclass supplies title, description, image,
 * visibility, clickability and ad type through the abstract getters.
 */
package com.valriria.b;

import com.valriria.c.AdType;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseAdData implements Serializable {
    public ArrayList<String> tags;

    /**
     * The boxed Boolean fields stay null until set, so unboxing one that was never assigned throws
     * NullPointerException.
     */
    public Boolean valid;
    public String fbPageId;
    public String appId;
    public String appKey;
    public String pid;
    public String mediaType;
    public String returnUrl;
    public String fillBannerUrl;
    public Boolean isAbsolute;
    public Boolean isFullScreen;
    public Boolean isInitExpand;
    public Boolean isAdServing;
    public String exposureUrl;
    public String shareReturnUrl;
    public String actionReturnUrl;
    public String durationReturnUrl;
    public Boolean enableDownload;
    public String linkUrl;
    public String[] urls;
    public Boolean[] flags;

    abstract public String getTitle();

    abstract public Boolean isClickable();

    abstract public Boolean isVisible();

    abstract public String getDescription();

    abstract public String getImageUrl();

    abstract public AdType getAdType();

}
