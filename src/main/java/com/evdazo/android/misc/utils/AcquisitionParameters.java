package com.evdazo.android.misc.utils;

/**
 * How the remote screen takes its images: scale of the image, JPEG quality, and whether the
 * whole screen (navigation bar included) or only the launcher's view is taken.
 */
public class AcquisitionParameters {
    private Float scale;
    private Integer quality;
    private boolean includeNavBar;

    public AcquisitionParameters(Float scale, Integer quality, boolean includeNavBar) {
        this.scale = scale;
        this.quality = quality;
        this.includeNavBar = includeNavBar;
    }

    public Float getScale() {
        return scale;
    }

    public Integer getQuality() {
        return quality;
    }

    public boolean isIncludeNavBar() {
        return includeNavBar;
    }
}
