package com.sonyericsson.cameracommon.status;

import android.content.ContentValues;

/**
 * A base class for Enum values.
 * @param <T> The type of Enum
 */
public abstract class EnumValue<T extends Enum<T>> implements CameraStatusValue {

    private final String mValueString;

    /**
     * Create a Enum value.
     *
     * @param value The value
     */
    public EnumValue(T value) {
        // The enum's toString() is stored, so a null value throws here and an overridden
        // toString() changes the published text.
        mValueString = value.toString();
    }

    @Override
    public String getValueForDebug() {
        return mValueString;
    }

    @Override
    public void putInto(ContentValues contentValues) {
        contentValues.put(getKey(), mValueString);
    }
}
