/*
 * Changes two settings, auto review to OFF and the camera to the back one, closes the app and
 * checks the stored preference. It then sends the master-clear broadcast and relaunches, expecting
 * auto review at UNLIMITED and the front camera open again.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.AutoReview;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingList.Shortcut;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Master reset: the phone's master-clear broadcast reaches the app's receiver, and the
 * settings the user changed are back at their defaults at the next launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MasterResetJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void masterClearBroadcastReturnsTheSettingsToTheirDefaults() {
        Phone.install();
        mPhone.launch();
        SettingsUi.tapTray(mPhone, Shortcut.AUTOREVIEW);
        SettingsUi.tapInDialog(mPhone, AutoReview.OFF.getTextId());
        SettingsUi.tapTray(mPhone, Shortcut.FACING);
        mPhone.close();
        Context app = RuntimeEnvironment.getApplication();
        // The preference is read after the close; the value is stored as the enum name "OFF" under
        // the key "AUTO_REVIEW".
        assertEquals("OFF", app.getSharedPreferences(ParameterManager.SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE).getString("AUTO_REVIEW", null));

        // The broadcast is sent by its action string, and idling the main looper runs the receiver
        // before the relaunch.
        app.sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR_NOTIFICATION"));
        shadowOf(Looper.getMainLooper()).idle();

        SelfPortraitActivity activity = mPhone.launch();
        // UNLIMITED is the default that replaces the OFF chosen before the reset.
        assertEquals(AutoReview.UNLIMITED, activity.getParameterManager().getAutoReview());
        // The front camera is the default: the switch to the back camera made before the reset is
        // not kept.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT,
                CameraDeviceHandler.getInstance().getCameraDeviceId());
    }
}
