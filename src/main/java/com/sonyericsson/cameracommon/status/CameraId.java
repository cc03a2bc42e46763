package com.sonyericsson.cameracommon.status;

/**
 * The id of the camera device in use.
 */
public class CameraId extends IntegerValue {

    private static final String KEY = "CameraId";

    public CameraId(int value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
