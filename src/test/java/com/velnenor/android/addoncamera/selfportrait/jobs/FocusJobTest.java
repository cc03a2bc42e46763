/*
 * Presses and releases the focus key with the back camera and checks the state machine and the
 * centre focus rectangle. The press must reach STATE_PHOTO_AF_DONE, with the frame shown and the
 * green indicator drawable. The release must return to STATE_PHOTO_STANDBY with the frame hidden.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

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
 * Focus with the focus key: the rectangle shows, green on success; the release cancels. (The
 * focus sound is tested with the other sounds.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FocusJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void focusKeyFocusesAndItsReleaseCancels() {
        Phone.install();
        Phone.lastUsedBackCamera(); // the rectangle is the back camera's
        SelfPortraitActivity activity = mPhone.launch();
        View rect = activity.findViewById(R.id.center_auto_focus_rect);
        // Visibility is toggled on the rectangle's parent, so that view is the one checked.
        View rectFrame = (View) rect.getParent();
        assertEquals(View.INVISIBLE, rectFrame.getVisibility());

        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS);
        // There is no settle after the key, so AF_DONE is expected as soon as the key dispatch
        // returns.
        assertEquals(CaptureState.STATE_PHOTO_AF_DONE,
                activity.getStateMachine().getCaptureState());
        assertEquals(View.VISIBLE, rectFrame.getVisibility());
        // getCreatedFromResId gives the resource the background was loaded from, which tells the
        // green success icon apart from the others.
        assertEquals(R.drawable.cam_focus_indicator_green_icn,
                shadowOf(rect.getBackground()).getCreatedFromResId());

        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY,
                activity.getStateMachine().getCaptureState());
        assertEquals(View.INVISIBLE, rectFrame.getVisibility());
    }
}
