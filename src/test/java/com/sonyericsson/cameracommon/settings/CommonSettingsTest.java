/*
 * Checks that CommonSettings.load reads values from the app's "_commonsettings" shared
 * preferences. With nothing stored, GEO_TAG reads OFF and SHUTTER_SOUND reads SOUND1. A stored
 * "ON" is read back, while a stored "LOUD" is expected to fall back to SOUND1.
 */
package com.sonyericsson.cameracommon.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stored common settings are read back; nothing stored (after a master reset) or an
 * unknown value gives the key's default.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSettingsTest {

    @Test
    public void storedValuesOverrideTheDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        CommonSettings settings = new CommonSettings(app.getContentResolver(), app);
        settings.load();
        assertEquals(Geotag.OFF, settings.get(CommonSettingKey.GEO_TAG));
        assertEquals(ShutterSound.SOUND1, settings.get(CommonSettingKey.SHUTTER_SOUND));

        // Values are written under the enum key names in the preferences file named after the
        // package. commit() writes them at once, before the reload.
        app.getSharedPreferences(app.getPackageName() + "_commonsettings", Context.MODE_PRIVATE)
                .edit().putString("GEO_TAG", "ON").putString("SHUTTER_SOUND", "LOUD").commit();
        // load must be called again, because get only returns what the last load read.
        settings.load();
        assertEquals(Geotag.ON, settings.get(CommonSettingKey.GEO_TAG));
        // The stored "LOUD" is expected to give the default SOUND1.
        assertEquals(ShutterSound.SOUND1, settings.get(CommonSettingKey.SHUTTER_SOUND));
    }
}
