/*
 * Picks a string array of resolution options and a default resolution string from app resources,
 * chosen by an exact match on the largest supported picture width. Both values are read once in
 * the constructor and kept in final fields. The no-argument constructor holds no options and reads
 * no resources.
 */
package com.velnenor.android.addoncamera.selfportrait.util.capability;

import android.content.Context;

import com.velnenor.android.addoncamera.selfportrait.R;

/**
 * Holds the resolution options and the default resolution.
 */
public class ResolutionOptions {
    private final int mMaxPictureSize;
    private final String[] mResolutionOptions;
    private final String mDefaultResolution;

    /**
     * Builds an instance without a Context, so getResolutionOptions returns a zero-length array.
     */
    public ResolutionOptions() {
        mMaxPictureSize = 0;
        mResolutionOptions = new String[0];
        mDefaultResolution = "";
    }

    public ResolutionOptions(Context context, int maxPictureSize) {
        mMaxPictureSize = maxPictureSize;
        int resolutionOptionsId = 0;
        int defaultResolutionId = 0;
        // Keyed on the largest supported picture width.
        switch (mMaxPictureSize) {
            case 1280:
                resolutionOptionsId = R.array.ux_recommended_resolution_array_front_1m;
                defaultResolutionId = R.string.ux_recommended_default_resolution_front_1m;
                break;
            case 1920:
                resolutionOptionsId = R.array.ux_recommended_resolution_array_front_2m_main_20m;
                defaultResolutionId = R.string.ux_recommended_default_resolution_front_2m;
                break;
            case 2592:
                resolutionOptionsId = R.array.ux_recommended_resolution_array_main_5m;
                defaultResolutionId = R.string.ux_recommended_default_resolution_main_5m;
                break;
            case 3264:
                resolutionOptionsId = R.array.ux_recommended_resolution_array_main_8m;
                defaultResolutionId = R.string.ux_recommended_default_resolution_main_8m;
                break;
            case 4000:
                resolutionOptionsId = R.array.ux_recommended_resolution_array_main_12m;
                defaultResolutionId = R.string.ux_recommended_default_resolution_main_12m;
                break;
            case 4128:
                resolutionOptionsId = R.array.ux_recommended_resolution_array_main_13m;
                // No dedicated 13M default resolution; the front 2M default is used.
                defaultResolutionId = R.string.ux_recommended_default_resolution_front_2m;
                break;
            case 5248:
                resolutionOptionsId = R.array.ux_recommended_resolution_array_main_20m;
                defaultResolutionId = R.string.ux_recommended_default_resolution_main_20m;
                break;
            default:
                resolutionOptionsId = R.array.ux_recommended_resolution_array_front_vga;
                defaultResolutionId = R.string.ux_recommended_default_resolution_front_vga;
                break;
        }
        // Resources are read only after the switch has chosen both IDs, and every branch sets
        // both, so neither lookup is given the initial 0.
        mResolutionOptions = context.getResources().getStringArray(resolutionOptionsId);
        mDefaultResolution = context.getResources().getString(defaultResolutionId);
    }

    /**
     * Get the resolution options for the current hardware.
     *
     * @return A copy of the resolution options.
     */
    public String[] getResolutionOptions() {
        // The clone keeps callers from changing the stored array; the String elements themselves
        // are shared.
        return mResolutionOptions.clone();
    }

    /**
     * Get default resolution for the current hardware.
     *
     * @return The default resolution.
     */
    public String getDefaultResolution() {
        return mDefaultResolution;
    }
}
