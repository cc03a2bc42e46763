package com.sonyericsson.cameracommon.settings;

/**
 * The settings shared by the camera library, each with the value it has until one is stored.
 */
public enum CommonSettingKey {
    GEO_TAG(Geotag.OFF),
    SHUTTER_SOUND(ShutterSound.SOUND1);

    private final SettingValue mDefaultValue;

    private CommonSettingKey(SettingValue defaultValue) {
        mDefaultValue = defaultValue;
    }

    /**
     * @return The value used while nothing is stored for this key.
     */
    public SettingValue getDefaultValue() {
        return mDefaultValue;
    }
}
