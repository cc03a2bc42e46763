package com.sonyericsson.cameracommon.settings;

/**
 * Listener for change event for settings.
 */
public interface OnSettingValueChangeListener {

    /**
     * Need to call when setting value change.
     *
     * @param value The setting value that is changed.
     */
    void onSettingValueChanged(SettingValue value);
}
