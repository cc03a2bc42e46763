package com.sonyericsson.cameracommon.status;

/**
 * The highest frame rate of the preview, in frames per second.
 */
public class PreviewMaxFps extends IntegerValue {

    private static final String KEY = "PreviewMaxFps";

    public PreviewMaxFps(int value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
