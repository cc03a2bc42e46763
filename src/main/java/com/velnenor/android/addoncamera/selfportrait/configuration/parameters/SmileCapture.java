package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;

/**
 * Smile capture is kept off in this app: ParameterManager stores OFF whatever it is given, so OFF
 * is the only value.
 */
public enum SmileCapture implements ParameterValue {
    /**
     * No smile score reaches Integer.MAX_VALUE, so a smile never triggers a capture. There is no
     * notification icon and no smile level dimension (-1 for both).
     */
    OFF(-1, R.string.cam_strings_settings_off_txt, false, -1, Integer.MAX_VALUE, -1);

    private final int mIconId;
    private final int mTextId;
    private final boolean mIsOn;
    private final int mNotificationIconId;
    private final int mIntValue;
    private final int mDimenId;
    private static final int sParameterTextId = R.string.cam_strings_smile_capture_txt;

    private SmileCapture(int iconId, int textId, boolean isOn, int notificationIconId,
            int intValue, int dimenId) {
        this.mIconId = iconId;
        this.mTextId = textId;
        this.mIsOn = isOn;
        this.mNotificationIconId = notificationIconId;
        this.mIntValue = intValue;
        this.mDimenId = dimenId;
    }

    @Override
    public void apply(ParameterManager parameterManager) {
        parameterManager.set(this);
    }

    @Override
    public ParameterKey getParameterKey() {
        return ParameterKey.SMILE_CAPTURE;
    }

    @Override
    public int getIconId() {
        return this.mIconId;
    }

    @Override
    public int getTextId() {
        return this.mTextId;
    }

    public boolean isSmileCaptureOn() {
        return this.mIsOn;
    }

    public int getNotificationIconId() {
        return this.mNotificationIconId;
    }

    /**
     * @return the smile score at or above which a picture is taken.
     */
    public int getIntValue() {
        return this.mIntValue;
    }

    /**
     * @return the dimension id of the smile gauge level, or -1 for none.
     */
    public int getDimenId() {
        return this.mDimenId;
    }

    @Override
    public String getValue() {
        return this.toString();
    }

    public static SmileCapture[] getOptions() {
        return SmileCapture.values();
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
     * Always options[0], ignoring lastValue: OFF.
     */
    @Override
    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue) {
        return options[0];
    }
}
