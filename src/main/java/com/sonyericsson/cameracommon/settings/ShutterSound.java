package com.sonyericsson.cameracommon.settings;

/**
 * Shutter sound setting: the sound set played when a picture is taken, or none.
 */
public enum ShutterSound implements SettingValue {
    /**
     * The first sound set (the files under sound1/).
     */
    SOUND1,
    /**
     * No shutter sound.
     */
    OFF
}
