package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import com.sonyericsson.cameracommon.utility.CameraLogger;

/**
 * Holds the current value of one setting, its default and its options. The value is stored as the
 * enum constant name, so createValueString and parseValueString are each other's inverse.
 *
 * @param <T> the enum type of the setting.
 */
public class ParameterValueHolder<T extends ParameterValue> {
    private static final String TAG = ParameterValueHolder.class.getSimpleName();

    /**
     * Not a camera id. Only a holder given CAMERA_FACING_FRONT (1) is stored under the front key.
     */
    private static final int NO_CAMERA_ID = -1;

    private T mDefaultValue;
    private T mValue;
    private ParameterValue[] mOptions = new ParameterValue[0];
    private int mCameraId = NO_CAMERA_ID;

    /**
     * The default also becomes the current value, so get() never returns null.
     *
     * @param defaultValue the default value, not null.
     */
    public ParameterValueHolder(T defaultValue) {
        mDefaultValue = defaultValue;
        mValue = defaultValue;
    }

    /**
     * @return the current value.
     */
    public T get() {
        return mValue;
    }

    /**
     * Set the current value. It is not checked against the options, because a value can be set
     * before setOptions has run.
     *
     * @param value the new value.
     */
    public void set(T value) {
        mValue = value;
    }

    /**
     * Set the current value whatever it was before. Used where one setting forces another off.
     *
     * @param value the new value.
     */
    public void forceChange(T value) {
        mValue = value;
    }

    /**
     * @param options the values that can be chosen now.
     */
    public void setOptions(T[] options) {
        mOptions = options;
    }

    /**
     * @return the options given to setOptions, or an empty array before it has run.
     */
    public ParameterValue[] getOptions() {
        return mOptions;
    }

    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    /**
     * @return the camera id this holder is bound to, or -1 when it is shared by both cameras.
     */
    public int getCameraId() {
        return mCameraId;
    }

    /**
     * @return the string stored in the shared preferences: the current constant's name.
     */
    public String createValueString() {
        return ((Enum<?>) mValue).name();
    }

    /**
     * Set the current value to the constant of the default value's enum that is named by the
     * given string. The enum's constants are searched, not the options, because the value is read
     * before the options are set. Null or an unknown name leaves the value unchanged.
     *
     * @param valueString a string made by createValueString, or null.
     */
    @SuppressWarnings("unchecked")
    public void parseValueString(String valueString) {
        if (valueString == null) {
            return;
        }
        for (Object constant : ((Enum<?>) mDefaultValue).getDeclaringClass().getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(valueString)) {
                mValue = (T) constant;
                return;
            }
        }
        CameraLogger.w(TAG, "parseValueString: unknown value " + valueString);
    }

    /**
     * Replace the default value. The current value becomes the new default too.
     *
     * @param defaultValue the new default value.
     */
    public void updateDefaultValue(T defaultValue) {
        mDefaultValue = defaultValue;
        mValue = defaultValue;
    }
}
