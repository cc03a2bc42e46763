/*
 * Holds the preview size as "WIDTHxHEIGHT" text, given directly or built from a Camera.Size, and
 * puts it under the key "PreviewResolution"; the default is "0x0".
 */
package com.sonyericsson.cameracommon.status;

import android.hardware.Camera;

/**
 * The size of the preview frames.
 */
public class PreviewResolution extends ResolutionValue {

    private static final String KEY = "PreviewResolution";

    public static final String DEFAULT_VALUE = NO_RESOLUTION;

    public PreviewResolution(String value) {
        super(value);
    }

    public PreviewResolution(Camera.Size size) {
        super(size);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
