package com.sonyericsson.cameracommon.settings;

/**
 * Geotag setting: whether the location is written with each picture.
 */
public enum Geotag implements SettingValue {
    ON,
    OFF
}
