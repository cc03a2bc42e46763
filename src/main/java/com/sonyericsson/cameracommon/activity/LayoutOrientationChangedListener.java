package com.sonyericsson.cameracommon.activity;

/**
 * Told when the way the device is held turns between portrait and landscape.
 */
public interface LayoutOrientationChangedListener {

    /**
     * @param orientation the way the device is now held.
     */
    void onLayoutOrientationChanged(BaseActivity.LayoutOrientation orientation);
}
