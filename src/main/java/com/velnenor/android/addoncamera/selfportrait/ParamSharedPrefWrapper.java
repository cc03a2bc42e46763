/*
 * Opens a preference file through ParamSharedPref and guards it with a version. The constructor
 * reads the stored VERSION_KEY value, and if it differs from the version passed in, it wipes the
 * whole file and stores the new version. Later reads therefore see only values written under that
 * version. Only String and int access is passed through, plus getAllParam.
 */
package com.velnenor.android.addoncamera.selfportrait;

import android.content.Context;

import java.util.Map;

public class ParamSharedPrefWrapper {
    private static final String VERSION_KEY = "SHARED_PREFERNCE_VERSION";
    private static final String TAG = ParamSharedPrefWrapper.class.getSimpleName();
    private final ParamSharedPref mSelfportraitParamSharedPref;
    private final String mSharedPreferenceName;
    private final String mVersion;

    public ParamSharedPrefWrapper(Context con,
                            final String sharedPreferenceName,
                            final String sharedPreferenceVersion) {
        mSelfportraitParamSharedPref = new ParamSharedPref(con, sharedPreferenceName, sharedPreferenceVersion);
        mSharedPreferenceName = sharedPreferenceName;
        mVersion = sharedPreferenceVersion;
        String paramVersion = getParamFromSP(VERSION_KEY, "");
        boolean isAvailableVersion = (mVersion.equals(paramVersion) ? true : false);
        // The clear is committed before the version is written through the same editor, so the new
        // version entry survives the wipe.
        if (!isAvailableVersion) {
            mSelfportraitParamSharedPref.clear();
            mSelfportraitParamSharedPref.setParamFromSP(VERSION_KEY, mVersion);
        }
    }

    public String getParamFromSP(final String key, final String defVal) {
        return mSelfportraitParamSharedPref.getParamFromSP(key, defVal);
    }

    public void setParamFromSP(final String key, String val) {
        mSelfportraitParamSharedPref.setParamFromSP(key, val);
    }

    public int getParamFromSP(final String key, final int defVal) {
        return mSelfportraitParamSharedPref.getParamFromSP(key, defVal);
    }

    public void setParamFromSP(final String key, int val) {
        mSelfportraitParamSharedPref.setParamFromSP(key, val);
    }

    /**
     * The result also holds the VERSION_KEY entry, since it lives in the same file.
     */
    public Map<String, String> getAllParam() {
        return (mSelfportraitParamSharedPref != null) ? mSelfportraitParamSharedPref.getAllParam() : null;
    }
}
