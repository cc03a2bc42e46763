package com.velnenor.android.addoncamera.selfportrait.configuration.parameters;

import android.graphics.Rect;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.util.capability.HardwareCapability;
import com.velnenor.android.addoncamera.selfportrait.util.capability.ResolutionOptions;

/**
 * Picture sizes. The constant names are the items of the ux_recommended_resolution_array_* and
 * ux_recommended_default_resolution_* resources (res/values/resolution.xml), so renaming a
 * constant means editing those resources too.
 */
public enum Resolution implements ParameterValue {
    TWENTY_MP(R.string.cam_strings_p_resolution_max_4x3_txt, R.string.cam_strings_p_pixel_max_4x3_txt, 5248, 3936),
    THIRTEEN_MP(R.string.cam_strings_p_resolution_13mp_4x3_txt, R.string.cam_strings_p_pixel_13mp_4x3_txt, 4128, 3096),
    TWELVE_MP(R.string.cam_strings_p_resolution_12mp_4x3_txt, R.string.cam_strings_p_pixel_12mp_4x3_txt, 4000, 3000),
    EIGHT_MP(R.string.cam_strings_p_resolution_8mp_4x3_txt, R.string.cam_strings_p_pixel_8mp_4x3_txt, 3264, 2448),
    FIVE_MP(R.string.cam_strings_p_resolution_5mp_4x3_txt, R.string.cam_strings_p_pixel_5mp_4x3_txt, 2592, 1944),
    TWO_MP_WIDE(R.string.cam_strings_p_resolution_2mp_16x9_txt, R.string.cam_strings_p_pixel_2mp_16x9_txt, 1920, 1080),
    ONE_MP(R.string.cam_strings_p_resolution_1mp_4x3_txt, -1, 1280, 960),
    VGA(R.string.cam_strings_p_resolution_VGA_txt, R.string.cam_strings_p_pixel_VGA_txt, 640, 480);

    /**
     * There are no resolution icons.
     */
    private final int mIconId = -1;
    private final int mTextId;
    private final int mSubTextId;
    private final int mWidth;
    private final int mHeight;
    private static final int sParameterTextId = R.string.cam_strings_resolution_txt;

    private Resolution(int textId, int subTextId, int width, int height) {
        this.mTextId = textId;
        this.mSubTextId = subTextId;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public void apply(ParameterManager parameterManager) {
        parameterManager.set(this);
    }

    @Override
    public ParameterKey getParameterKey() {
        return ParameterKey.RESOLUTION;
    }

    @Override
    public int getIconId() {
        return this.mIconId;
    }

    /**
     * The size in megapixels, for example "12MP".
     */
    @Override
    public int getTextId() {
        return this.mTextId;
    }

    /**
     * The aspect ratio shown under the text, for example "4:3"; -1 for none.
     */
    public int getSubTextId() {
        return this.mSubTextId;
    }

    /**
     * @return the picture size, at the origin.
     */
    public Rect getPictureRect() {
        return new Rect(0, 0, mWidth, mHeight);
    }

    @Override
    public String getValue() {
        return this.toString();
    }

    /**
     * The recommended resolutions of the opened camera, in the order of its resource array. Before
     * a camera has been opened the capability is unknown and only VGA is offered.
     */
    public static Resolution[] getOptions() {
        ResolutionOptions capability = HardwareCapability.RESOLUTION_CAPABILITY;
        if (capability == null) {
            return new Resolution[] {VGA};
        }
        String[] names = capability.getResolutionOptions();
        Resolution[] options = new Resolution[names.length];
        for (int i = 0; i < names.length; i++) {
            options[i] = Resolution.valueOf(names[i]);
        }
        return options;
    }

    /**
     * The default resolution of the opened camera, or VGA while none is known.
     */
    public static Resolution getDefaultValue() {
        ResolutionOptions capability = HardwareCapability.RESOLUTION_CAPABILITY;
        if (capability == null || capability.getDefaultResolution().isEmpty()) {
            return VGA;
        }
        return Resolution.valueOf(capability.getDefaultResolution());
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
     * Always options[0], ignoring lastValue: the largest recommended size of the camera.
     */
    @Override
    public ParameterValue getRecommendedValue(ParameterValue[] options, ParameterValue lastValue) {
        return options[0];
    }
}
