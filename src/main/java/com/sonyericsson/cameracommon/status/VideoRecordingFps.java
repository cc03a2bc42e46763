package com.sonyericsson.cameracommon.status;

/**
 * The frame rate of the video being recorded, in frames per second.
 */
public class VideoRecordingFps extends IntegerValue {

    private static final String KEY = "VideoRecordingFps";

    public VideoRecordingFps(int value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
