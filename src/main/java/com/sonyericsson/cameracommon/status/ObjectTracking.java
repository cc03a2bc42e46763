/*
 * Holds whether an object is tracked as OFF or ON, defaulting to OFF, and names the value by the
 * key "ObjectTracking" returned from getKey.
 */
package com.sonyericsson.cameracommon.status;

/**
 * Whether an object is tracked.
 */
public class ObjectTracking extends EnumValue<ObjectTracking.Value> {

    private static final String KEY = "ObjectTracking";

    public enum Value {
        OFF,
        ON
    }

    public static final Value DEFAULT_VALUE = Value.OFF;

    public ObjectTracking(Value value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
