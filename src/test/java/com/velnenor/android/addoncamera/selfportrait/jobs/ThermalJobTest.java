/*
 * Checks two thermal paths that end the self-portrait app: a broadcast that the camera is over its
 * critical heat, and a thermal level already set before launch. Both tests launch on a stub phone
 * and let the main looper run. They then check the message shown, that the state machine is paused
 * and that the activity is finishing. On the broadcast path a dialog comes first, and the finish
 * happens only after more looper time passes.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Thermal alert: the phone's "heated over critical" broadcast stops the camera behind the
 * shutdown message and ends the app; a camera already too hot when the thermal service connects
 * shows the high-temperature message and ends the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ThermalJobTest {

    /**
     * Each test instance gets its own stub phone, which is closed after every test.
     */
    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void heatedOverCriticalBroadcastShowsTheShutdownMessageAndEndsTheApp() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();

        // The intent carries only an action and is sent through the application context. Idling
        // the main looper is what runs the receiver and any dialog it posts.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.sonyericsson.psm.action.CAMERA_HEATED_OVER_CRITICAL"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getText(R.string.cam_strings_error_high_temp_shut_down_txt),
                shadowOf(dialog).getMessage());
        assertEquals(CaptureState.STATE_PAUSE, activity.getStateMachine().getCaptureState());
        // Right after the dialog, the camera is paused but the activity is still alive, so the end
        // is delayed rather than immediate.
        assertFalse(activity.isFinishing());

        // Advancing the looper clock by two seconds lets the delayed finish run, so it is due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraTooHotAtConnectionShowsTheHighTemperatureMessageAndEndsTheApp() {
        Phone.install();
        // The level is set before launch so it is already in place when the thermal service
        // connects.
        Phone.setThermalLevel(604);
        SelfPortraitActivity activity = mPhone.launch();
        // Two seconds of looper time cover both the message and the delayed finish, so both are
        // checked afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // On this path the message appears in the rotatable toast, not in a dialog.
        TextView message = activity.findViewById(R.id.rotatable_toast_text);
        assertEquals(activity.getText(R.string.cam_strings_error_high_temp_already_high_txt),
                message.getText());
        assertEquals(CaptureState.STATE_PAUSE, activity.getStateMachine().getCaptureState());
        assertTrue(activity.isFinishing());
    }
}
