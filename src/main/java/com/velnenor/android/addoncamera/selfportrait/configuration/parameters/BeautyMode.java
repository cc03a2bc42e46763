/*
 * Defines the two beauty-mode settings as enum constants, each carrying its icon and label
 * resource ids, and exposes them through the ParameterValue contract so a ParameterManager can
 * apply whichever one is chosen.
 */
package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;

public enum BeautyMode implements ParameterValue {
    ON(R.drawable.cam_beauty_mode_on_icn, R.string.cam_strings_settings_on_txt, true),
    OFF(R.drawable.cam_beauty_mode_off_icn, R.string.cam_strings_settings_off_txt, false);

    private final int mIconId;
    private final int mTextId;
    private final Boolean mBooleanValue;
    private static final int sParameterTextId = R.string.cam_strings_beauty_mode_txt;

    private BeautyMode(int iconId, int textId, Boolean value) {
        this.mIconId = iconId;
        this.mTextId = textId;
        this.mBooleanValue = value;
    }

    @Override
    public void apply(ParameterManager parameterManager) {
        // Hands the constant itself to the manager; overload resolution uses the static type
        // BeautyMode, so the set overload matching BeautyMode is the one picked.
        parameterManager.set(this);
    }

    @Override
    public ParameterKey getParameterKey() {
        return ParameterKey.BEAUTY_MODE;
    }

    @Override
    public int getIconId() {
        return this.mIconId;
    }

    @Override
    public int getTextId() {
        return this.mTextId;
    }

    @Override
    public String getValue() {
        // toString is not overridden, so this is the constant name, "ON" or "OFF".
        return this.toString();
    }

    public static BeautyMode[] getOptions() {
        return BeautyMode.values();
    }

    @Override
    public String getParameterName() {
        // Neither constant has its own body, so both return the same fully qualified enum class
        // name.
        return this.getClass().getName();
    }

    @Override
    public int getParameterKeyTextId() {
        return sParameterTextId;
    }

    @Override
    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue) {
        // Always the first element; with getOptions() order that is ON, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        return options[0];
    }
}
