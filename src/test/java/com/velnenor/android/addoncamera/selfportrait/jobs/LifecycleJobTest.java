/*
 * Walks the activity through pause and resume, the back key and the capturing-mode selector,
 * reading the state machine's capture state after each step. Each helper acts on the current
 * activity and then settles, so states and views are up to date before the asserts.
 * openModeSelector also checks that opening the selector moves the state to
 * STATE_PHOTO_STANDBY_DIALOG. The back-key test then expects the state to return from there to
 * standby.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Back key, capturing-mode selector, pause and resume: after a pause and resume the camera
 * is back in standby drawing frames; back closes the open selector, then ends the app from
 * standby; the selector's "Camera" item ends the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LifecycleJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void resumeComesBackToStandbyAndBackClosesTheSelectorThenEndsTheApp() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        mPhone.leaveAndReturn();
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, state());
        // The count is taken before feeding; exactly two more frames must be drawn, which shows
        // the preview runs again after the resume.
        int drawn = mPhone.renderer().getFrameCount();
        mPhone.feedFrames(2);
        assertEquals(drawn + 2, mPhone.renderer().getFrameCount());

        openModeSelector();
        // The first back only closes the selector: the app stays open, in standby.
        pressBack();
        assertFalse(activity.getViewFinder().isCapturingModeSelectorOpened());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, state());
        assertFalse(activity.isFinishing());

        // From standby, back finishes the activity and the state machine goes to STATE_PAUSE.
        pressBack();
        assertTrue(activity.isFinishing());
        assertEquals(CaptureState.STATE_PAUSE, state());
    }

    @Test
    public void cameraItemOfTheModeSelectorEndsTheApp() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        openModeSelector();
        // The item is found by its shown text; findText walks the whole tree from the decor view.
        findText(activity.getWindow().getDecorView(),
                activity.getString(R.string.cam_strings_capturing_mode_normal_short_txt))
                .performClick();
        // settle runs the work the click posted before isFinishing is read.
        mPhone.settle();
        assertTrue(activity.isFinishing());
    }

    private CaptureState state() {
        return mPhone.activity().getStateMachine().getCaptureState();
    }

    private void openModeSelector() {
        mPhone.activity().findViewById(R.id.mode_selector_button).performClick();
        mPhone.settle();
        assertTrue(mPhone.activity().getViewFinder().isCapturingModeSelectorOpened());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY_DIALOG, state());
    }

    private void pressBack() {
        // Both a down and an up are dispatched, as a real press gives, and the settle then runs
        // what they post.
        mPhone.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mPhone.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        mPhone.settle();
    }

    /** The shown text view with the text. */
    private static TextView findText(View view, String text) {
        // Only a shown view counts, so a hidden view with the same text is passed over;
        // contentEquals compares the CharSequence whether or not it is styled.
        if (view instanceof TextView && view.isShown()
                && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no shown view carries the text; a caller that clicks the result then
        // fails with a NullPointerException.
        return null;
    }
}
