package com.sonyericsson.cameracommon.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.util.EnumMap;
import java.util.Map;

/**
 * The common settings, one value per {@link CommonSettingKey}. They are stored in the
 * application's preferences file "&lt;package name&gt;_commonsettings" under the key's name,
 * as the name of the value; a key with nothing (or nothing valid) stored has its default.
 */
public class CommonSettings {

    private static final String TAG = CommonSettings.class.getSimpleName();

    private static final String PREFERENCES_SUFFIX = "_commonsettings";

    private final Context mContext;

    private final Map<CommonSettingKey, SettingValue> mValues =
            new EnumMap<CommonSettingKey, SettingValue>(CommonSettingKey.class);

    /**
     * @param resolver The content resolver of the caller (the settings are read from the
     *            application's preferences, so it is not needed).
     * @param context The context whose preferences hold the settings.
     */
    public CommonSettings(ContentResolver resolver, Context context) {
        mContext = context;
    }

    /**
     * Reads every stored setting. May run on any thread.
     */
    public synchronized void load() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                mContext.getPackageName() + PREFERENCES_SUFFIX, Context.MODE_PRIVATE);
        mValues.clear();
        for (CommonSettingKey key : CommonSettingKey.values()) {
            String stored = preferences.getString(key.name(), null);
            if (stored != null) {
                SettingValue value = valueOf(key, stored);
                if (value != null) {
                    mValues.put(key, value);
                }
            }
        }
    }

    /**
     * @return The loaded value of the key, or its default.
     */
    public synchronized SettingValue get(CommonSettingKey key) {
        SettingValue value = mValues.get(key);
        return (value != null) ? value : key.getDefaultValue();
    }

    private static SettingValue valueOf(CommonSettingKey key, String name) {
        // The stored name is looked up among the constants of the default value's enum.
        for (Object constant : key.getDefaultValue().getClass().getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(name)) {
                return (SettingValue) constant;
            }
        }
        CameraLogger.w(TAG, "Unknown value " + name + " for " + key + ", default used.");
        return null;
    }
}
