/*
 * Passes each message straight to the android.util.Log method of the same level (debug, info,
 * warning or error), with an optional Throwable for warnings and errors; the private constructor
 * keeps the class from being instantiated.
 */
package com.sonyericsson.cameracommon.utility;

import android.util.Log;

/**
 * The camera library's log: every message goes to android.util.Log under the caller's tag.
 */
public final class CameraLogger {

    private CameraLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
