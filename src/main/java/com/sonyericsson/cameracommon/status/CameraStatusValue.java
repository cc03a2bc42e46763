package com.sonyericsson.cameracommon.status;

import android.content.ContentValues;

/**
 * Class for store in ContentProvider and write to log.
 */
public interface CameraStatusValue {

    /**
     * Return the value as string to be used in logging.
     *
     * @return the value to be used in logging
     */
    String getValueForDebug();

    /**
     * Return the key to be used in the ContentValues as key.
     *
     * @return the key in string
     */
    String getKey();

    /**
     * Put the value pair to a given ContentValues.
     *
     * @param contentValues
     *            The value where the key-value pair will be stored.
     */
    void putInto(ContentValues contentValues);
}
