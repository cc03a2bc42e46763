package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import android.hardware.Camera;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;

/**
 * Flash modes. Each constant carries the Camera.Parameters flash mode that is handed to the
 * device; LED_ON is the torch, which stays lit while the view finder runs.
 */
public enum Flash implements ParameterValue {
    AUTO(R.drawable.cam_flash_auto_icn, R.string.cam_strings_settings_auto_txt,
            Camera.Parameters.FLASH_MODE_AUTO),
    ON(R.drawable.cam_flash_fill_flash_icn, R.string.cam_strings_flash_fill_flash_txt,
            Camera.Parameters.FLASH_MODE_ON),
    LED_ON(R.drawable.cam_flash_torch_icn, R.string.cam_strings_flash_torch_txt,
            Camera.Parameters.FLASH_MODE_TORCH),
    OFF(R.drawable.cam_flash_off_icn, R.string.cam_strings_settings_off_txt,
            Camera.Parameters.FLASH_MODE_OFF);

    private final int mIconId;
    private final int mTextId;
    private final String mFlashMode;
    private static final int sParameterTextId = R.string.cam_strings_flash_txt;

    private Flash(int iconId, int textId, String flashMode) {
        this.mIconId = iconId;
        this.mTextId = textId;
        this.mFlashMode = flashMode;
    }

    @Override
    public void apply(ParameterManager parameterManager) {
        parameterManager.set(this);
    }

    @Override
    public ParameterKey getParameterKey() {
        return ParameterKey.FLASH;
    }

    @Override
    public int getIconId() {
        return this.mIconId;
    }

    @Override
    public int getTextId() {
        return this.mTextId;
    }

    /**
     * Unlike the other settings, this is not the constant name but the Camera.Parameters flash
     * mode ("auto", "on", "torch", "off"), passed to setFlashMode.
     */
    @Override
    public String getValue() {
        return this.mFlashMode;
    }

    public static Flash[] getOptions() {
        return Flash.values();
    }

    @Override
    public String getParameterName() {
        return this.getClass().getName();
    }

    @Override
    public int getParameterKeyTextId() {
        return sParameterTextId;
    }

    /**
     * Always options[0], ignoring lastValue. With getOptions() this is AUTO.
     */
    @Override
    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue) {
        return options[0];
    }
}
