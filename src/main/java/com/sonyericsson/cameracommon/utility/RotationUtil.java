package com.sonyericsson.cameracommon.utility;

import android.view.Surface;

/**
 * RotationUtil utility class.
 */
public class RotationUtil {

    /**
     * Get current screen rotation angle.
     *
     * @param screenRotation
     *            the current orientation.
     * @return the current screen rotation angle.
     */
    public static float getAngle(final int screenRotation) {
        float angle;
        // Only ROTATION_90 gives a nonzero angle, -90; ROTATION_180, ROTATION_270 and unknown
        // values all give 0.
        switch (screenRotation) {
            case Surface.ROTATION_90:
                angle = -90;
                break;
            case Surface.ROTATION_0:
                angle = 0;
                break;
            default:
                angle = 0;
                break;
        }
        return angle;
    }
}
