/*
 * Holds the picture size as "WIDTHxHEIGHT" text, given directly or built from a Camera.Size, and
 * puts it under the key "PictureResolution"; the default is "0x0".
 */
package com.sonyericsson.cameracommon.status;

import android.hardware.Camera;

/**
 * The size of the pictures taken.
 */
public class PictureResolution extends ResolutionValue {

    private static final String KEY = "PictureResolution";

    public static final String DEFAULT_VALUE = NO_RESOLUTION;

    public PictureResolution(String value) {
        super(value);
    }

    public PictureResolution(Camera.Size size) {
        super(size);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
