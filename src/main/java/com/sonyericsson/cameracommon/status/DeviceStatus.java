/*
 * Holds what the camera device is doing as one of four states, defaulting to POWER_OFF, and names
 * the value by the key "DeviceStatus" returned from getKey.
 */
package com.sonyericsson.cameracommon.status;

/**
 * What the camera device is doing.
 */
public class DeviceStatus extends EnumValue<DeviceStatus.Value> {

    private static final String KEY = "DeviceStatus";

    public enum Value {
        POWER_OFF,
        POWER_ON,
        STILL_PREVIEW,
        PICTURE_TAKING
    }

    public static final Value DEFAULT_VALUE = Value.POWER_OFF;

    public DeviceStatus(Value value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
