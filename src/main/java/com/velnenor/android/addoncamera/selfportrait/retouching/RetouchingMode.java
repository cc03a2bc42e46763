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
    public final Drawable portraitIcon;

    /**
     * Landscape icon corresponding to this retouching mode.
     */
    public final Drawable landscapeIcon;

    /**
     * Creates a RetouchingMode object.
     * @param styleId Id of this retouching mode.
     * @param styleName Name of this retouching mode.
     * @param stylePortraitIcon Portrait icon corresponding to this retouching mode.
     * @param styleLandscapeIcon Landscape icon corresponding to this retouching mode.
     */
    public RetouchingMode(int styleId, String styleName, Drawable stylePortraitIcon,
            Drawable styleLandscapeIcon) {
        this.styleId = styleId;
        this.styleName = styleName;
        this.portraitIcon = stylePortraitIcon;
        this.landscapeIcon = styleLandscapeIcon;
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
