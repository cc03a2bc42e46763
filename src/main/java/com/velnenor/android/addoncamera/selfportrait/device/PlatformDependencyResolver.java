package com.velnenor.android.addoncamera.selfportrait.device;

import android.hardware.Camera;
import android.text.TextUtils;

import java.util.List;

/**
 * Static helpers that read capabilities from Camera.Parameters. Each one copes with the platform
 * returning null for a list or key it does not report.
 */
public class PlatformDependencyResolver {

    /**
     * Preview fps ranges are scaled by 1000 in Camera.Parameters, so 15 * 1000 = 15000 stands for
     * 15 fps and 1000 for 1 fps.
     */
    private static final int PREFERRED_MAX_PREVIEW_FPS_x1000 = 15 * 1000;

    private static final int PREFERRED_MIN_PREVIEW_FPS_x1000 = 1000;

    /**
     * Retrieve optimal fps range
     *
     * @param params The camera parameters
     * @return min and max value for the supported preview fps range.
     */
    public static int[] getOptimalPreviewFpsRangeAccordingTo(Camera.Parameters params) {
        List<int[]> supportedFpsRanges = params.getSupportedPreviewFpsRange();
        if (supportedFpsRanges != null) {
            for (int[] range : supportedFpsRanges) {
                // Only an exact [1000, 15000] entry matches. A wider range such as [1000, 30000]
                // is not taken.
                if (range[0] == PREFERRED_MIN_PREVIEW_FPS_x1000
                        && range[1] == PREFERRED_MAX_PREVIEW_FPS_x1000) {
                    return new int[] {
                            PREFERRED_MIN_PREVIEW_FPS_x1000, PREFERRED_MAX_PREVIEW_FPS_x1000
                    };
                }
            }
        }
        // {0, 0} is returned when the list is null or holds no exact match. It marks "no preferred
        // range" rather than a range read from the device.
        return new int[] {
                0, 0
        };
    }

    /**
     * Retrieve optimal focus mode
     *
     * @param params The camera parameters
     * @return The optimal focus mode in {@link android.hardware.Camera.Parameters} style.
     */
    public static String getOptimalFocusMode(Camera.Parameters params) {
        List<String> allSupported = params.getSupportedFocusModes();
        if (allSupported != null) {
            // The order of the checks sets the priority: continuous picture first, then auto.
            if (allSupported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (allSupported.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                return Camera.Parameters.FOCUS_MODE_AUTO;
            }
        }
        // The fallback keeps the mode the parameters already hold.
        return params.getFocusMode();
    }

    /**
     * Retrieve if HDR is supported or not
     *
     * @param params The camera parameters
     * @return if HDR is supported or not.
     */
    public static boolean isHdrSupported(Camera.Parameters params) {
        String values = params.get("sony-is-values");
        // This is a substring match, so any value list containing "auto" anywhere counts as HDR
        // support.
        if (values != null && values.indexOf("auto") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Retrieve if face dectection is supports or not
     *
     * @param params The camera parameters
     * @return if (@link android.hardware.Camera.Parameters#getMaxNumDetectedFaces() is > 0 than
     *         this device support face detection.
     */
    public static boolean isFaceDetectionSupported(Camera.Parameters params) {
        return params.getMaxNumDetectedFaces() > 0;
    }

    /**
     * Returns if the camera hardware supports smile detection.
     *
     * @param params The camera parameters
     * @return {@code true} if smile detection is supported
     */
    public static boolean isSmileDetectionSupported(Camera.Parameters params) {
        String values = params.get("sony-smile-detect-values");
        // TextUtils.isEmpty covers both null and "". contains("on") is a substring match.
        if (!TextUtils.isEmpty(values) && values.contains("on")) {
            return true;
        }
        return false;
    }

    /**
     * Returns if the camera hardware supports flash light.
     *
     * @param params The camera parameters
     * @return {@code true} if flash light is supported
     */
    public static boolean isFlashLightSupported(Camera.Parameters params) {
        List<String> allSupported = params.getSupportedFlashModes();
        // Only FLASH_MODE_ON counts. A device that lists other flash modes but not "on" reports
        // false.
        if (allSupported != null && allSupported.contains(Camera.Parameters.FLASH_MODE_ON)) {
            return true;
        }
        return false;
    }
}
