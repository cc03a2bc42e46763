package com.sonyericsson.cameracommon.mediasaving;

import android.os.Environment;

import java.io.File;

/**
 * Builds the paths of the DCF tree (DCIM/...) where pictures are saved.
 */
public class DcfPathBuilder {

    private static final DcfPathBuilder sInstance = new DcfPathBuilder();

    private DcfPathBuilder() {
    }

    public static DcfPathBuilder getInstance() {
        return sInstance;
    }

    /**
     * @return The absolute path of the DCIM directory of the primary external storage, without
     *         a trailing separator.
     */
    public String getDcimDirectory() {
        // The same directory as getExternalStoragePublicDirectory(DIRECTORY_DCIM), built from the
        // root MediaStore places its files under.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM)
                .getPath();
    }
}
