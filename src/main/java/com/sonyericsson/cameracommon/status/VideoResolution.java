package com.sonyericsson.cameracommon.status;

/**
 * The size of the video frames being recorded.
 */
public class VideoResolution extends ResolutionValue {

    private static final String KEY = "VideoResolution";

    public static final String DEFAULT_VALUE = NO_RESOLUTION;

    public VideoResolution(String value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
