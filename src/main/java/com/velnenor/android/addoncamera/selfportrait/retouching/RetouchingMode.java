package com.velnenor.android.addoncamera.selfportrait.retouching;

import android.graphics.drawable.Drawable;

/**
 * Holds all properties related to XPERIA&#8482; retouching.
 */

public class RetouchingMode {

    @SuppressWarnings("unused")
    private static final String TAG = RetouchingMode.class.getSimpleName();

    /**
     * Id of this retouching mode.
     */
    public final int styleId;

    /**
     * Name of this retouching mode.
     */
    public final String styleName;

    /**
     * Portrait icon corresponding to this retouching mode.
     */
    public final Drawable portraitIconId;

    /**
     * Landscape icon corresponding to this retouching mode.
     */
    public final Drawable landscapeIconId;

    /**
     * Creates a RetouchingMode object.
     * @param styleId Id of this retouching mode.
     * @param styleName Name of this retouching mode.
     * @param stylePortraitIconId Portrait icon corresponding to this retouching mode.
     * @param styleLandscapeIconId Landscape icon corresponding to this retouching mode.
     */
    public RetouchingMode(int styleId, String styleName, Drawable stylePortraitIconId,
            Drawable styleLandscapeIconId) {
        this.styleId = styleId;
        this.styleName = styleName;
        this.portraitIconId = stylePortraitIconId;
        this.landscapeIconId = styleLandscapeIconId;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("style name = ").append(styleName).append(", ");
        str.append("style id = ").append(styleId);
        return str.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RetouchingMode)) {
            return false;
        }
        // Equality uses styleId only. Two modes with the same id but different names or icons are
        // equal.
        if (((RetouchingMode) obj).styleId != this.styleId) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Consistent with equals: equal modes share a styleId and so share a hash code.
        return styleId;
    }
}
