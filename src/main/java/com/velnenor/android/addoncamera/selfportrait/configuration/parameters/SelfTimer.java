/*
 * Describes the self-timer choices as enum constants that bundle a countdown length in
 * milliseconds, a shutter sound type, a notification icon and an on/off flag. Besides the
 * ParameterValue methods, getters expose the delay, sound type and notification icon, and apply
 * hands the constant to a ParameterManager under the SELF_TIMER key.
 */
package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.ShutterToneGenerator.Type;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;

public enum SelfTimer implements ParameterValue {
    /**
     * Arguments follow the constructor order: iconId is -1 here and the drawable goes to the
     * notification icon; 10000 ms gives a ten-second countdown.
     */
    LONG(-1, R.string.cam_strings_self_timer_10_txt, R.drawable.cam_vf_camera_self_timer_on_10sec_icn, true, 10000, Type.SOUND_SELFTIMER_10SEC),
    SHORT(-1, R.string.cam_strings_self_timer_2_txt, R.drawable.cam_vf_camera_self_timer_on_2sec_icn, true, 2000, Type.SOUND_SELFTIMER_2SEC),
    /**
     * OFF has a zero delay, a notification icon of -1 and a null sound type, so getSoundType
     * returns null for it.
     */
    OFF(-1, R.string.cam_strings_settings_off_txt, -1, false, 0, null);

    private final int mIconId;
    private final int mTextId;
    private final int mNotificationIconId;
    private final boolean mBooleanValue;
    private final int mMilliSeconds;
    private final Type mSoundType;
    private static final int sParameterTextId = R.string.cam_strings_self_timer_txt;

    private SelfTimer(int iconId, int textId, int notificationIconId, boolean b, int milliSeconds, Type soundType) {
        this.mIconId = iconId;
        this.mTextId = textId;
        this.mNotificationIconId = notificationIconId;
        this.mBooleanValue = b;
        this.mMilliSeconds = milliSeconds;
        this.mSoundType = soundType;
    }

    @Override
    public void apply(ParameterManager parameterManager) {
        parameterManager.set(this);
    }

    @Override
    public ParameterKey getParameterKey() {
        return ParameterKey.SELF_TIMER;
    }

    @Override
    public int getIconId() {
        return this.mIconId;
    }

    @Override
    public int getTextId() {
        return this.mTextId;
    }

    public int getNotificationIconId() {
        return this.mNotificationIconId;
    }

    @Override
    public String getValue() {
        return this.toString();
    }

    /**
     * Autoboxes the primitive flag: true for LONG and SHORT, false for OFF.
     */
    public Boolean getBooleanValue() {
        return this.mBooleanValue;
    }

    public int getTime() {
        return mMilliSeconds;
    }

    public Type getSoundType() {
        return mSoundType;
    }

    public static SelfTimer[] getOptions() {
        return SelfTimer.values();
    }

    @Override
    public String getParameterName() {
        return this.getClass().getName();
    }

    @Override
    public int getParameterKeyTextId() {
        return sParameterTextId;
    }

    @Override
    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue) {
        // Returns options[0]; with getOptions() order that is LONG, the ten-second timer, and an
        // empty array throws.
        return options[0];
    }
}
