package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;

/**
 * What follows a capture: the review window, closed by the user (UNLIMITED) or after a few
 * seconds, the editor (EDIT), or nothing but the thumbnail (OFF).
 */
public enum AutoReview implements ParameterValue {
    UNLIMITED(R.drawable.cam_preview_duration_setting_nolimit_icn,
            R.string.cam_strings_preview_duration_unlimited_txt, AutoReview.NO_AUTO_CLOSE),
    THREE_SEC(R.drawable.cam_preview_duration_setting_3sec_icn,
            R.string.cam_strings_preview_duration_3sec_txt, 3000),
    FIVE_SEC(R.drawable.cam_preview_duration_setting_5sec_icn,
            R.string.cam_strings_preview_duration_5sec_txt, 5000),
    EDIT(R.drawable.cam_preview_duration_setting_edit_icn,
            R.string.cam_strings_preview_edit_txt, AutoReview.NO_AUTO_CLOSE),
    OFF(R.drawable.cam_preview_duration_setting_off_icn,
            R.string.cam_strings_settings_off_txt, AutoReview.NO_AUTO_CLOSE);

    /**
     * The duration of the values whose review window, if any, stays until the user closes it.
     */
    public static final int NO_AUTO_CLOSE = -1;

    private final int mIconId;
    private final int mTextId;
    private final int mDuration;
    private static final int sParameterTextId = R.string.cam_strings_preview_duration_txt;

    private AutoReview(int iconId, int textId, int duration) {
        this.mIconId = iconId;
        this.mTextId = textId;
        this.mDuration = duration;
    }

    @Override
    public void apply(ParameterManager parameterManager) {
        parameterManager.set(this);
    }

    @Override
    public ParameterKey getParameterKey() {
        return ParameterKey.AUTO_REVIEW;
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
     * @return how long the review window stays open in ms, or NO_AUTO_CLOSE.
     */
    public int getDuration() {
        return this.mDuration;
    }

    @Override
    public String getValue() {
        return this.toString();
    }

    public static AutoReview[] getOptions() {
        return AutoReview.values();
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
     * Always options[0], ignoring lastValue. With getOptions() this is UNLIMITED.
     */
    @Override
    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue) {
        return options[0];
    }
}
