/*
 * Holds whether faces are identified as OFF or ON, defaulting to OFF, and names the value by the
 * key "FaceIdentification" returned from getKey.
 */
package com.sonyericsson.cameracommon.status;

/**
 * Whether faces are identified.
 */
public class FaceIdentification extends EnumValue<FaceIdentification.Value> {

    private static final String KEY = "FaceIdentification";

    public enum Value {
        OFF,
        ON
    }

    public static final Value DEFAULT_VALUE = Value.OFF;

    public FaceIdentification(Value value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
