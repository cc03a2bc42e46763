/*
 * Gives typed get and set access to one named private SharedPreferences file. If opening the file
 * throws, both fields stay null, getters return the caller's default, and setters and clear do
 * nothing. Setters persist with apply, which writes asynchronously, while clear uses commit, which
 * writes before returning.
 */
package com.velnenor.android.addoncamera.selfportrait;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.util.Map;

public class ParamSharedPref {
    private static final String TAG = ParamSharedPref.class.getSimpleName();
    private SharedPreferences mPref = null;
    /**
     * One editor is kept for the object's lifetime, so puts from every setter and the clear all go
     * through the same editor.
     */
    private SharedPreferences.Editor mEditor = null;

    ParamSharedPref(Context con,
                            final String sharedPreferenceName,
                            final String sharedPreferenceVersion) {
        try {
            mPref = con.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
            mEditor = mPref.edit();
        } catch (Exception e) {
            CameraLogger.e(TAG, "Error occurred");
        }
    }

    public int getParamFromSP(final String key, final int defVal) {
        return (mPref != null) ? mPref.getInt(key, defVal) : defVal;
    }

    public void setParamFromSP(final String key, int val) {
        if (mEditor != null) {
            mEditor.putInt(key, val);
            mEditor.apply();
        }
    }

    public boolean getParamFromSP(final String key, final boolean defVal) {
        return (mPref != null) ? mPref.getBoolean(key, defVal) : defVal;
    }

    public void setParamFromSP(final String key, boolean val) {
        if (mEditor != null) {
            mEditor.putBoolean(key, val);
            mEditor.apply();
        }
    }

    public float getParamFromSP(final String key, final float defVal) {
        return (mPref != null) ? mPref.getFloat(key, defVal) : defVal;
    }

    public void setParamFromSP(final String key, float val) {
        if (mEditor != null) {
            mEditor.putFloat(key, val);
            mEditor.apply();
        }
    }

    public String getParamFromSP(final String key, final String defVal) {
        return (mPref != null) ? mPref.getString(key, defVal) : defVal;
    }

    public void setParamFromSP(final String key, String val) {
        if (mEditor != null) {
            mEditor.putString(key, val);
            mEditor.apply();
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getAllParam() {
        // Returns every stored entry cast to a String map, or null when the file could not be
        // opened.
        return (mPref != null) ? (Map<String, String>)mPref.getAll() : null;
    }

    public void clear() {
        if (mEditor != null) {
            mEditor.clear().commit();
        }
    }
}
