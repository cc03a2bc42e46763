package com.sonyericsson.cameracommon.status;

import android.content.ContentValues;
import android.hardware.Camera;

/**
 * A base class for resolutions, published as text in the form "WIDTHxHEIGHT".
 */
abstract class ResolutionValue implements CameraStatusValue {

    /**
     * The resolution published while no camera is open.
     */
    static final String NO_RESOLUTION = "0x0";

    private final String mValue;

    ResolutionValue(String value) {
        mValue = value;
    }

    ResolutionValue(Camera.Size size) {
        this(size.width + "x" + size.height);
    }

    @Override
    public String getValueForDebug() {
        return mValue;
    }

    @Override
    public void putInto(ContentValues contentValues) {
        contentValues.put(getKey(), mValue);
    }
}
