/*
 * Lists the self-portrait camera settings; each key carries whether it is saved, a common flag, a
 * category and the string resource of its title. Every key except SELF_PORTRAIT is saved, and
 * every key passes false as its common flag. Callers read the saved flag, category and title
 * through the getters.
 */
package com.velnenor.android.addoncamera.selfportrait.configuration;

import com.velnenor.android.addoncamera.selfportrait.R;

public enum ParameterKey {
    AUTO_REVIEW(true, false, ParameterCategory.SHARED,
            R.string.cam_strings_preview_duration_title_txt),

    BURST_SHOT(
            true,
            false,
            ParameterCategory.SHARED,
            R.string.cam_strings_long_press_burst_txt),

    FACING(
            true,
            false,
            ParameterCategory.CAPTURING_MODE,
            R.string.cam_strings_camera_switching_txt),

    FLASH(
            true,
            false,
            ParameterCategory.SHARED,
            R.string.cam_strings_flash_title_txt),

    RESOLUTION(true, false, ParameterCategory.CAPTURING_MODE,
            R.string.cam_strings_resolution_title_txt),

    SELF_TIMER(true, false, ParameterCategory.SHARED,
            R.string.cam_strings_self_timer_title_txt),

    SMILE_CAPTURE(
            true,
            false,
            ParameterCategory.SHARED,
            R.string.cam_strings_smile_shutter_title_cy_txt),

    /**
     * Not saved.
     */
    SELF_PORTRAIT(
            false,
            false,
            ParameterCategory.SHARED,
            R.string.cam_strings_self_portrait_title_txt),

    BEAUTY_MODE(
            true,
            false,
            ParameterCategory.COMMON,
            R.string.cam_strings_beauty_mode_txt);

    private final boolean mIsCommon;
    private final ParameterCategory mCategory;
    private final int mTitleTextId;
    private boolean mIsSaved;

    /**
     * Arguments are isSaved, isCommon, category and title id, in that order; for example,
     * BEAUTY_MODE is saved, falls in COMMON and takes its title from cam_strings_beauty_mode_txt.
     */
    private ParameterKey(boolean isSaved, boolean isCommon, ParameterCategory category, int titleId) {
        mIsSaved = isSaved;
        mIsCommon = isCommon;
        mCategory = category;
        mTitleTextId = titleId;
    }

    public boolean isSaved() {
        return mIsSaved;
    }

    public ParameterCategory getCategory() {
        return mCategory;
    }

    public int getTitleTextId() {
        return mTitleTextId;
    }

    /**
     * FACING and RESOLUTION fall in CAPTURING_MODE, BEAUTY_MODE in COMMON, and every other key in
     * SHARED.
     */
    public enum ParameterCategory {
        COMMON,
        SHARED,
        CAPTURING_MODE;
    }
}
