package com.sonyericsson.cameracommon.settings;

/**
 * A value of one common setting. Every implementation is an enum, so a stored value is its name.
 */
public interface SettingValue {
}
