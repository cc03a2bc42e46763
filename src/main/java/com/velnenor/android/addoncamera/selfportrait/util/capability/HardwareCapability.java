/*
 * Converts the camera's supported picture and preview sizes into Rect lists held in static fields,
 * and derives resolution options from the widest picture size. update fills PICTURE_SIZE first
 * because the width scan reads that field when RESOLUTION_CAPABILITY is built. All three fields
 * stay null until update has run once.
 */
package com.velnenor.android.addoncamera.selfportrait.util.capability;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardware capability.
 */
public class HardwareCapability {
    /**
     * Supported list of the preview size.
     */
    public static List<Rect> PREVIEW_SIZE;
    /**
     * Supported list of the picture size.
     */
    public static List<Rect> PICTURE_SIZE;
    /**
     * Resolution options for the largest supported picture width.
     */
    public static ResolutionOptions RESOLUTION_CAPABILITY;

    /**
     * Update HardwareCapability.
     *
     * @param context application context
     * @param cameraParameters Camera parameters
     */
    public static void update(Context context, Camera.Parameters cameraParameters) {
        PICTURE_SIZE = convertCameraSizeList(cameraParameters.getSupportedPictureSizes());
        // With an empty picture size list the width scan yields 0, which ResolutionOptions maps to
        // its default VGA arrays.
        RESOLUTION_CAPABILITY = new ResolutionOptions(context, getPictureSize());
        PREVIEW_SIZE = convertCameraSizeList(cameraParameters.getSupportedPreviewSizes());
    }

    private static Rect convertCameraSize(Camera.Size size) {
        if (size == null) {
            return null;
        }
        // Each Rect has its origin at 0,0, so width() and height() equal the camera size.
        return new Rect(0, 0, size.width, size.height);
    }

    private static List<Rect> convertCameraSizeList(List<Camera.Size> sizeList) {
        final List<Rect> rectList;
        // A null list gives an empty list rather than null, and null entries are dropped, so
        // callers can iterate without checks.
        if (sizeList == null) {
            rectList = new ArrayList<Rect>();
        } else {
            rectList = new ArrayList<Rect>();
            for (Camera.Size size : sizeList) {
                if (size != null) {
                    rectList.add(convertCameraSize(size));
                }
            }
        }
        return rectList;
    }

    // Returns the largest supported picture width.
    private static int getPictureSize() {
        int pictureSize = 0;
        for (Rect mSize : PICTURE_SIZE) {
            if (pictureSize < mSize.width()) {
                pictureSize = mSize.width();
            }
        }
        return pictureSize;
    }

}
