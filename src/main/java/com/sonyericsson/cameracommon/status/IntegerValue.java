package com.sonyericsson.cameracommon.status;

import android.content.ContentValues;

/**
 * A base class for integer values.
 */
public abstract class IntegerValue implements CameraStatusValue {

    protected final int mValue;

    /**
     * Create an integer value.
     *
     * @param value The value
     */
    public IntegerValue(int value) {
        mValue = value;
    }

    @Override
    public String getValueForDebug() {
        return String.valueOf(mValue);
    }

    @Override
    public void putInto(ContentValues contentValues) {
        // Put as an Integer, not as text the way EnumValue does.
        contentValues.put(getKey(), mValue);
    }
}
