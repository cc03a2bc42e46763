/*
 * Exercises BaseActivity through TestCameraActivity under Robolectric. While a call is active,
 * resume is held back and the calling dialog is shown. The auto-off timer ends the activity three
 * minutes after it was last started or restarted. Orientation listeners hear changes derived from
 * accelerometer events. Timers and posted work run only when the main looper is idled, so idleFor
 * is what moves time forward. tilt() turns a device rotation into the gravity vector that the
 * shadow sensor manager delivers.
 */
package com.sonyericsson.cameracommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The base activity's resume, auto-off and orientation rules.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void cameraResumesOnlyWhenNoCallIsActive() {
        // Only create runs here, so the call state can be set before start and resume.
        ActivityController<TestCameraActivity> controller =
                Robolectric.buildActivity(TestCameraActivity.class).create();
        TestCameraActivity activity = controller.get();
        ShadowTelephonyManager telephony = shadowOf(
                (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // OFFHOOK means a call is in progress when the activity resumes.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        controller.start().resume();

        // resumeAll is skipped, and the calling dialog is kept in mNonCancelableErrorDialog.
        assertEquals(0, activity.mResumeAllCount);
        assertNotNull("calling dialog up", activity.mNonCancelableErrorDialog);

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idling lets the call-state change reach the activity. TestCameraActivity then dismisses
        // the dialog and finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(activity.mNonCancelableErrorDialog);

        // A fresh activity with no call set resumes exactly once.
        assertEquals(1, Robolectric.setupActivity(TestCameraActivity.class).mResumeAllCount);
    }

    @Test
    public void autoOffTimerEndsTheActivityAfterThreeMinutesWithoutUse() {
        TestCameraActivity activity = Robolectric.setupActivity(TestCameraActivity.class);
        activity.enableAutoOffTimer();
        idleFor(Duration.ofMinutes(2));
        activity.enableAutoOffTimer(); // already counting: not restarted
        // A restart at minute 2 resets the count, so two minutes later only two of three minutes
        // have run since then.
        activity.restartAutoOffTimer();
        idleFor(Duration.ofMinutes(2));
        // Once disabled, even ten idle minutes do not end the activity.
        activity.disableAutoOffTimer();
        idleFor(Duration.ofMinutes(10));
        assertFalse(activity.isFinishing());

        activity.enableAutoOffTimer();
        idleFor(Duration.ofMinutes(2));
        // This second enable keeps the count from the first one. One more minute therefore makes
        // three minutes in all, and the activity finishes.
        activity.enableAutoOffTimer();
        idleFor(Duration.ofMinutes(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orientationListenerAddedOnEveryResumeIsToldOnce() {
        TestCameraActivity activity = Robolectric.setupActivity(TestCameraActivity.class);
        ShadowSensorManager sensors = shadowOf(
                (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        final List<BaseActivity.LayoutOrientation> told = new ArrayList<>();
        // Records every orientation the listener is told.
        LayoutOrientationChangedListener listener = told::add;
        activity.addOrientationListener(listener);
        // The same listener is added twice, yet the single entry in told shows it hears each
        // change once.
        activity.addOrientationListener(listener);
        activity.enableOrientation();

        // Adding 90 to the degree reported for landscape gives the portrait tilt.
        int landscape = activity.getSensorOrientationDegree();
        tilt(sensors, accelerometer, landscape + 90);
        assertEquals(BaseActivity.LayoutOrientation.Portrait, activity.getLastDetectedOrientation());
        // The listener is removed before the tilt back to landscape. The change is still detected
        // but not told.
        activity.removeOrientationListener(listener);
        tilt(sensors, accelerometer, landscape);

        assertEquals(BaseActivity.LayoutOrientation.Landscape, activity.getLastDetectedOrientation());
        assertEquals(Arrays.asList(BaseActivity.LayoutOrientation.Portrait), told);
    }

    /**
     * Gravity as the accelerometer reads it with the device turned clockwise by degree from its
     * natural orientation.
     */
    private static void tilt(ShadowSensorManager sensors, Sensor sensor, int degree) {
        // Degree 0 gives an angle of 90°, so gravity is (0, 9.8), straight along +y. Degree 90
        // gives an angle of 0°, so gravity is (−9.8, 0).
        double angle = Math.toRadians(90 - degree);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {
                (float) (-9.8 * Math.cos(angle)), (float) (9.8 * Math.sin(angle)), 0f}).build());
    }

    private static void idleFor(Duration duration) {
        // Runs every main-looper task due within the duration, which includes timers.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
