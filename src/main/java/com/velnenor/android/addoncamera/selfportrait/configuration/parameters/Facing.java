package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import android.hardware.Camera;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;

/**
 * The camera in use. Applying a value switches to the other camera (ParameterManager.set(Facing)
 * toggles), and the text of each constant says so.
 */
public enum Facing implements ParameterValue {
    FRONT(R.drawable.cam_main_front_toggle_icn, R.string.cam_strings_accessibility_switch_to_main_txt,
            Camera.CameraInfo.CAMERA_FACING_FRONT),
    BACK(R.drawable.cam_main_front_toggle_icn, R.string.cam_strings_accessibility_switch_to_front_txt,
            Camera.CameraInfo.CAMERA_FACING_BACK);

    /**
     * An alias, not a constant of its own, so it is not one of the options.
     */
    public static final Facing DEFAULT = FRONT;

    private final int mIconId;
    private final int mTextId;
    private final int mCameraId;
    private static final int sParameterTextId = R.string.cam_strings_camera_switching_txt;

    private Facing(int iconId, int textId, int cameraId) {
        this.mIconId = iconId;
        this.mTextId = textId;
        this.mCameraId = cameraId;
    }

    @Override
    public void apply(ParameterManager parameterManager) {
        parameterManager.set(this);
    }

    @Override
    public ParameterKey getParameterKey() {
        return ParameterKey.FACING;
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
     * @return the id passed to Camera.open: 1 for FRONT, 0 for BACK.
     */
    public int getCameraId() {
        return this.mCameraId;
    }

    @Override
    public String getValue() {
        return this.toString();
    }

    public static Facing[] getOptions() {
        return Facing.values();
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
     * Always options[0], ignoring lastValue. With getOptions() this is FRONT.
     */
    @Override
    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue) {
        return options[0];
    }
}
