/*
 * Keeps three per-app flags as ints in one private SharedPreferences file, read through
 * readSettings and written through setSettings. The voice-guide and balloon-tip checks are
 * one-shot: a missing value or 1 reports true and then stores 0, so only the first call after
 * install returns true. The toast tip is a counter, and the tip stays enabled while the counter is
 * below 5.
 */
package com.velnenor.android.addoncamera.selfportrait.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Common settings is stored in SharedPreference. And add flag which can
 * recognize whether an application is called first time.
 */
public class DatabaseUtils {
    private static final int VALUE_ENABLED = 1;
    private static final int VALUE_DISABLED = 0;

    public static final String SHARED_PREFERENCE_NAME = "com.velnenor.android.addoncamera.selfportrait_commonsettings";
    public static final String KEY_VOICE_GUIDE_ENABLED = "VOICE_GUIDE_ENABLED";
    public static final String KEY_BALLOON_TIP_ENABLED = "BALLOON_TIP_ENABLED";
    public static final String KEY_TOAST_TOGGLE_EFFECT_TIP_COUNT = "TOAST_TIP_COUNT";

    public static boolean isVoiceGuideEnabled(Context context) {
        boolean result = false;
        if (VALUE_ENABLED == readSettings(context, KEY_VOICE_GUIDE_ENABLED, SHARED_PREFERENCE_NAME)) {
            result = true;
            setSettings(context, KEY_VOICE_GUIDE_ENABLED, VALUE_DISABLED, SHARED_PREFERENCE_NAME);
        }
        return result;
    }

    public static boolean isBalloonTipEnabled(Context context) {
        boolean result = false;
        if (VALUE_ENABLED == readSettings(context, KEY_BALLOON_TIP_ENABLED, SHARED_PREFERENCE_NAME)) {
            result = true;
            setSettings(context, KEY_BALLOON_TIP_ENABLED, VALUE_DISABLED, SHARED_PREFERENCE_NAME);
        }
        return result;
    }

    /**
     * A missing key reads as VALUE_ENABLED. This is why the first call to a one-shot check returns
     * true, and why the toast counter starts at 1, not 0.
     */
    private static int readSettings(Context context, String key, String fileName) {
        int result = VALUE_ENABLED;

        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        result = pref.getInt(key, result);
        return result;
    }

    private static void setSettings(Context context, String key, int value, String fileName) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory SharedPreferences holds the new
        // value at once, so the next readSettings already sees it.
        pref.edit().putInt(key, value).apply();
    }

    /**
     * Stops at 5. From a fresh install the count goes 1, 2, 3, 4, 5, so four calls disable the
     * tip, and later calls write nothing.
     */
    public static void increaseToastTipCount(Context context) {
        int count = readSettings(context, KEY_TOAST_TOGGLE_EFFECT_TIP_COUNT, SHARED_PREFERENCE_NAME);
        if (count < 5) {
            setSettings(context, KEY_TOAST_TOGGLE_EFFECT_TIP_COUNT, count + 1,
                    SHARED_PREFERENCE_NAME);
        }
    }

    public static boolean isToastTipEnabled(Context context) {
        int count = readSettings(context, KEY_TOAST_TOGGLE_EFFECT_TIP_COUNT, SHARED_PREFERENCE_NAME);
        return (count < 5);
    }

}
