package com.sonyericsson.cameracommon.device;

import android.hardware.Camera;

/**
 * Helpers that read camera parameters.
 */
public final class CameraParameterUtil {

    private CameraParameterUtil() {
    }

    /**
     * Returns the upper bound of the preview frame rate range, in frames per second.
     *
     * @param params the camera parameters to read.
     * @return the highest preview frame rate.
     */
    public static int getPreviewMaxFps(Camera.Parameters params) {
        int[] range = new int[2];
        params.getPreviewFpsRange(range);
        // The range is given in frames per 1000 seconds.
        return range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000;
    }
}
