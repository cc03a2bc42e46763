package com.sonyericsson.cameracommon.setting.layoutcoordinator;

import android.graphics.Rect;

/**
 * Sizes and places a setting dialog in its container for an orientation (1 = portrait, else
 * landscape).
 */
public interface LayoutCoordinator {

    /**
     * Places the dialog. The size from {@link #coordinateSize(int)} is used, so that must run
     * first.
     *
     * @param orientationTag the orientation.
     */
    public void coordinatePosition(int orientationTag);

    /**
     * Sets the size of the dialog into its layout params.
     *
     * @param orientationTag the orientation.
     */
    public void coordinateSize(int orientationTag);

    /**
     * @return the rectangle the dialog covers on screen after the last coordination, or null
     * before the first.
     */
    public Rect getDialogRect();
}
