/*
 * Drives the app into each camera failure and checks the dialog that follows. The failures come
 * from ShadowCameraDevice fault switches for open, preview start and preview texture, a launch
 * without surfaces for the timeout, and the shadow telephony call state for the voice call. The
 * switches and call state persist across tests, so tearDown waits for the camera to reach
 * STATUS_RELEASED and then puts both back. assertExitError checks the message, that the app stays
 * open until OK, and that OK finishes it.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.stubs.Phone;
import com.velnenor.stubs.ShadowCameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The camera cannot be used: a camera that does not open, a preview that does not start and
 * a surface that does not come in time each end in the error that closes the app; during a voice
 * call the calling message stands in for the camera until the call ends, then the app starts
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraErrorJobTest {

    private final Phone mPhone = new Phone();

    @Before
    public void setUp() {
        Phone.install();
    }

    @After
    public void tearDown() throws InterruptedException {
        mPhone.close();
        // A failing open retries for a while; the next test needs the camera released.
        for (int i = 0; i < 100 && CameraDeviceHandler.getInstance().getCameraDeviceStatus()
                != CameraDeviceHandler.STATUS_RELEASED; i++) {
            // The loop waits at most 100 times 50 ms, about five seconds; if the camera is still
            // not released by then, it goes on without failing.
            Thread.sleep(50);
        }
        // Left set, these faults would make the camera fail in every test that follows.
        ShadowCameraDevice.setFaults(false, false, false);
        telephony().setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void cameraThatDoesNotOpenEndsInTheExitError() {
        // The first flag makes the open fail; the second makes the preview start fail and the
        // third the preview texture, as the next tests use them.
        ShadowCameraDevice.setFaults(true, false, false);
        mPhone.launch();
        // settle lets the failing open's retries run before the state is read; STATE_WARNING is
        // expected once they are over.
        mPhone.settle();
        assertEquals(CaptureState.STATE_WARNING,
                mPhone.activity().getStateMachine().getCaptureState());
        assertExitError();
    }

    @Test
    public void previewThatDoesNotStartEndsInTheExitError() {
        ShadowCameraDevice.setFaults(false, true, false);
        mPhone.launch();
        // No settle is needed here: the error is already showing when launch returns.
        assertExitError();
    }

    @Test
    public void previewTextureThatCannotBeSetEndsInTheExitError() {
        ShadowCameraDevice.setFaults(false, false, true);
        mPhone.launch();
        assertExitError();
    }

    @Test
    public void surfaceThatDoesNotComeInTimeEndsInTheExitError() {
        // Without surfaces the app waits for them; settle lets that wait run out.
        mPhone.launchWithoutSurfaces();
        mPhone.settle();
        assertEquals(CaptureState.STATE_WARNING,
                mPhone.activity().getStateMachine().getCaptureState());
        assertExitError();
    }

    @Test
    public void voiceCallHoldsTheCameraBackUntilItEndsThenTheAppStartsAgain() {
        // The call is offhook before launch, so the app starts into the voice-call case.
        telephony().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        SelfPortraitActivity activity = mPhone.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getText(R.string.cam_strings_error_message_during_voice_call_txt),
                shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // While the call lasts, the state machine has not moved past STATE_INITIALIZE.
        assertEquals(CaptureState.STATE_INITIALIZE, activity.getStateMachine().getCaptureState());

        // Ending the call and idling the main looper delivers the state change; the app is then
        // expected to dismiss the message, finish, and start a fresh SelfPortraitActivity.
        telephony().setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfPortraitActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The camera-not-available error is up; its OK closes the app. */
    private void assertExitError() {
        SelfPortraitActivity activity = mPhone.activity();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getText(R.string.cam_strings_error_device_not_available_txt),
                shadowOf(dialog).getMessage());
        // This is checked before the click, so it is the OK button and not the error itself that
        // finishes the activity.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the shadow of the application's TelephonyManager, through which these tests set the
     * call state the app sees.
     */
    private static org.robolectric.shadows.ShadowTelephonyManager telephony() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(
                TelephonyManager.class));
    }
}
