/*
 * Holds whether burst shooting runs as OFF or ON, defaulting to OFF, and names the value by the
 * key "BurstShooting" returned from getKey.
 */
package com.sonyericsson.cameracommon.status;

/**
 * Whether burst shooting is running.
 */
public class BurstShooting extends EnumValue<BurstShooting.Value> {

    private static final String KEY = "BurstShooting";

    public enum Value {
        OFF,
        ON
    }

    public static final Value DEFAULT_VALUE = Value.OFF;

    public BurstShooting(Value value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
