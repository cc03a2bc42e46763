/*
 * Holds whether the video stabilizer is on as OFF or ON, defaulting to OFF, and names the value by
 * the key "VideoStabilizer" returned from getKey.
 */
package com.sonyericsson.cameracommon.status;

/**
 * Whether the video stabilizer is on.
 */
public class VideoStabilizer extends EnumValue<VideoStabilizer.Value> {

    private static final String KEY = "VideoStabilizer";

    public enum Value {
        OFF,
        ON
    }

    public static final Value DEFAULT_VALUE = Value.OFF;

    public VideoStabilizer(Value value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
