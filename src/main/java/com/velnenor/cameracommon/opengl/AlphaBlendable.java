package com.velnenor.cameracommon.opengl;

/**
 * A drawable element whose output is blended with what lies behind it.
 */
public interface AlphaBlendable {

    /**
     * Sets the alpha used for the final blending.
     *
     * @param alpha 0.0 (transparent) to 1.0 (opaque).
     */
    void setAlpha(float alpha);
}
