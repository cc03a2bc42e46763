/*
 * Sets a self-timer value through the settings menu, starts it with the capture button or the
 * camera key, and advances the main looper in 50 ms steps while counting torch turn-ons as blinks.
 * The short timer must still run in standby at 1.9 s with five or more blinks, then leave standby
 * by 2.1 s and store two pictures. Back at 9.5 s into the long timer, and pause during the short
 * one, must stop it with no picture and no further blinks. setUp makes the shutter tone's
 * MediaPlayer assert on any call its state does not allow.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfTimer;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The self-timer, chosen in the menu: the capture button starts the countdown (the torch
 * blinks), and the picture is taken when it ends; back and pause cancel it, also when the timer's
 * sound could not be played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfTimerJobTest {

    private final Phone mPhone = new Phone();
    private SelfPortraitActivity mActivity;
    /**
     * Running count of the torch's off-to-on edges seen by countdown, kept across calls within one
     * test.
     */
    private int mBlinks;

    @Before
    public void setUp() {
        Phone.install();
        mActivity = mPhone.launch();
        mPhone.feedFrames(1);
        // The timer's player refuses a call its state does not allow, as the device's throws.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(mActivity.getShutterToneGenerator(),
                "mMediaPlayer")).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
    }

    @After
    public void tearDown() {
        mPhone.close();
    }

    /** Runs the looper for the time in steps of 50 ms, counting the torch's blinks. */
    private void countdown(int millis) {
        // lit starts false on each call, so a torch that is already on when countdown begins
        // counts as a new blink.
        boolean lit = false;
        // Whole 50 ms steps, so millis is rounded up: 1900 gives 38 steps, and 30 would still give
        // one.
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The flash mode is read only after each step, so a torch that turns on and off within
            // one step is not seen.
            boolean torch = Camera.Parameters.FLASH_MODE_TORCH.equals(Shots.camera().getFlashMode());
            // Counts rising edges only: on, on, off, on over four steps counts two blinks.
            if (torch && !lit) {
                mBlinks++;
            }
            lit = torch;
        }
    }

    private CaptureState state() {
        return mActivity.getStateMachine().getCaptureState();
    }

    @Test
    public void twoSecondTimerCountsDownThenTakesThePicture() {
        SettingsUi.chooseSelfTimer(mPhone, SelfTimer.SHORT);
        Shots.tapCaptureButton(mPhone);
        countdown(1900);
        // At 1.9 s the short timer has not fired yet, so the state is still standby.
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, state());
        assertTrue(mActivity.getViewFinder().isSelfTimerRunning());
        assertTrue("blinks " + mBlinks, mBlinks >= 5);

        // Another 200 ms brings the total to 2.1 s, and by then the capture must have left
        // standby.
        countdown(200);
        assertTrue(state().toString(), state() != CaptureState.STATE_PHOTO_STANDBY);
        // One capture is expected to store two rows.
        assertTrue(Shots.waitFor(mPhone, () -> Shots.pictures(mActivity).size() == 2));
        assertFalse(mActivity.getViewFinder().isSelfTimerRunning());
    }

    @Test
    public void backCancelsTheTenSecondTimer() {
        SettingsUi.chooseSelfTimer(mPhone, SelfTimer.LONG);
        Shots.tapCaptureButton(mPhone);
        // 9.5 s into the long timer, and it is still running.
        countdown(9500);
        assertTrue(mActivity.getViewFinder().isSelfTimerRunning());

        mPhone.dispatchKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mPhone.dispatchKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Blinks so far; the 2 s after back, which bring the total past 11 s, must add none.
        int blinks = mBlinks;
        countdown(2000);
        assertFalse(mActivity.getViewFinder().isSelfTimerRunning());
        assertEquals(blinks, mBlinks);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, state());
        // Back cancels the timer instead of finishing the activity.
        assertFalse(mActivity.isFinishing());
        assertEquals(0, Shots.pictures(mActivity).size());
    }

    @Test
    public void pauseCancelsTheTimerTheCameraKeyStarted() {
        SettingsUi.chooseSelfTimer(mPhone, SelfTimer.SHORT);
        // The camera key, not the capture button, starts this timer.
        mPhone.dispatchKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
        mPhone.dispatchKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA);
        countdown(500);
        assertTrue(mActivity.getViewFinder().isSelfTimerRunning());

        // Pause stops the timer at once, checked before any further looper time.
        mPhone.controller().pause();
        assertFalse(mActivity.getViewFinder().isSelfTimerRunning());
        // 3 s while paused covers the short timer's whole span, so a timer still armed would store
        // a picture after resume.
        countdown(3000);
        mPhone.controller().resume();
        mPhone.settle();
        assertEquals(0, Shots.pictures(mActivity).size());
    }
}
