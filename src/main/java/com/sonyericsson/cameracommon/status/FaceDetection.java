/*
 * Holds whether faces are detected as OFF or ON, defaulting to OFF, and names the value by the key
 * "FaceDetection" returned from getKey.
 */
package com.sonyericsson.cameracommon.status;

/**
 * Whether faces are detected.
 */
public class FaceDetection extends EnumValue<FaceDetection.Value> {

    private static final String KEY = "FaceDetection";

    public enum Value {
        OFF,
        ON
    }

    public static final Value DEFAULT_VALUE = Value.OFF;

    public FaceDetection(Value value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
