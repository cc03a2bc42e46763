/*
 * Lists the three self-portrait modes as enum constants, each tied to an icon and a voice-guide
 * text resource, and implements ParameterValue so the selected mode can be applied through a
 * ParameterManager under the SELF_PORTRAIT key.
 */
package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;

public enum SelfPortrait implements ParameterValue {
    SELF(R.drawable.icn_self, R.string.cam_strings_voice_guide_mode_select_self_txt),
    PAIR(R.drawable.icn_pair, R.string.cam_strings_voice_guide_mode_select_pair_txt),
    CLOSEPAIR(R.drawable.icn_closepair, R.string.cam_strings_voice_guide_mode_select_closepair_txt);

    private final int mIconId;
    private final int mTextId;
    /**
     * Shared by all three constants: the label for the setting as a whole, not for any single
     * mode.
     */
    private static final int sParameterTextId = R.string.cam_strings_self_portrait_txt;

    SelfPortrait(int iconId, int textId) {
        this.mIconId = iconId;
        this.mTextId = textId;
    }

    @Override
    public void apply(ParameterManager parameterManager) {
        parameterManager.set(this);
    }

    @Override
    public ParameterKey getParameterKey() {
        return ParameterKey.SELF_PORTRAIT;
    }

    @Override
    public int getParameterKeyTextId() {
        return sParameterTextId;
    }

    @Override
    public String getParameterName() {
        // Every constant gets the same class name here, since none has its own body.
        return this.getClass().getName();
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
        // Returns the constant name, such as "CLOSEPAIR", since toString keeps its enum default.
        return this.toString();
    }

    @Override
    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue) {
        // Picks options[0] whatever is passed; with getOptions() order that is SELF.
        return options[0];
    }

    public static SelfPortrait[] getOptions() {
        return SelfPortrait.values();
    }
}
