/*
 * Holds whether the scene is recognized as OFF or ON, defaulting to OFF, and names the value by
 * the key "SceneRecognition" returned from getKey.
 */
package com.sonyericsson.cameracommon.status;

/**
 * Whether the scene is recognized.
 */
public class SceneRecognition extends EnumValue<SceneRecognition.Value> {

    private static final String KEY = "SceneRecognition";

    public enum Value {
        OFF,
        ON
    }

    public static final Value DEFAULT_VALUE = Value.OFF;

    public SceneRecognition(Value value) {
        super(value);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
