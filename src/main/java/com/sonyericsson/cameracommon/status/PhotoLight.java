package com.sonyericsson.cameracommon.status;

/**
 * Whether the photo light (the flash used as a torch) is lit.
 */
public class PhotoLight extends EnumValue<PhotoLight.Value> {

    private static final String KEY = "PhotoLight";

    public enum Value {
        OFF,
        ON
    }

    public static final Value DEFAULT_VALUE = Value.OFF;

    public PhotoLight(Value value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
