package com.sonyericsson.cameracommon.rotatableview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.cameracommon.utility.RotationUtil;

/**
 * A text view placed in a layout that turns its text upright for the way the device is held,
 * with its own box size for each way.
 */
public class RotatableTextViewInLayout extends TextView {

    private int mSensorOrientation = Configuration.ORIENTATION_LANDSCAPE;
    private int mLandscapeWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mLandscapeHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mPortraitWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mPortraitHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public RotatableTextViewInLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on {@link #updateLayout()}.
     *
     * @param orientation 1 when the device is held in portrait, 2 in landscape.
     */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
    }

    /**
     * The box of the text, as the user sees it, while the device is held in landscape.
     */
    public void setTextSizeOnLandscape(int width, int height) {
        mLandscapeWidth = width;
        mLandscapeHeight = height;
    }

    /**
     * The box of the text, as the user sees it, while the device is held in portrait.
     */
    public void setTextSizeOnPortrait(int width, int height) {
        mPortraitWidth = width;
        mPortraitHeight = height;
    }

    /**
     * Applies the box and the rotation of the current orientation. The view turns about its
     * centre, so its own width runs along the user's horizontal either way.
     */
    public void updateLayout() {
        boolean isPortrait = mSensorOrientation == Configuration.ORIENTATION_PORTRAIT;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = isPortrait ? mPortraitWidth : mLandscapeWidth;
            params.height = isPortrait ? mPortraitHeight : mLandscapeHeight;
            setLayoutParams(params);
        }
        setRotation(RotationUtil.getAngle(mSensorOrientation));
    }
}
