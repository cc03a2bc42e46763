package com.sonyericsson.cameracommon.rotatableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.utility.RotationUtil;

/**
 * An image view that turns its image upright for the way the device is held.
 */
public class RotatableImageView extends ImageView {

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param orientation 1 when the device is held in portrait, 2 in landscape.
     */
    public void setSensorOrientation(int orientation) {
        setRotation(RotationUtil.getAngle(orientation));
    }
}
