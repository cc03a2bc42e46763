/*
 * Inflates the on-screen button group, makes CAPTURE the main button with no sub button, and sends
 * touch events straight to the main button. The listener appends each callback name to mCalls. A
 * press and release inside the 100x100 bounds must give down, move and up, while a release outside
 * them must give cancel instead of up.
 */
package com.sonyericsson.cameracommon.viewfinder.onscreenbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButtonGroup.ButtonType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The capture button reports a press and its release to the listener of CAPTURE; a release
 * off the button cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class OnScreenButtonGroupTest {

    private final StringBuilder mCalls = new StringBuilder();

    private OnScreenButtonGroup mGroup;

    private OnScreenButton mMain;

    @Before
    public void setUp() {
        // Inflating without a parent leaves the group unattached; the explicit layout below gives
        // the button its hit area.
        mGroup = (OnScreenButtonGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.viewfinder_on_screen_button_group, null);
        mGroup.setListener(ButtonType.CAPTURE, new OnScreenButtonListener() {
            @Override
            public void onDown(OnScreenButton sender, MotionEvent event) {
                mCalls.append("down ");
            }

            @Override
            public void onUp(OnScreenButton sender, MotionEvent event) {
                mCalls.append("up ");
            }

            @Override
            public void onMove(OnScreenButton sender, MotionEvent event) {
                mCalls.append("move ");
            }

            @Override
            public void onCancel(OnScreenButton sender, MotionEvent event) {
                mCalls.append("cancel ");
            }

            @Override
            public void onDispatchDraw(OnScreenButton sender, Canvas canvas) {
            }
        });
        mGroup.setMain(ButtonType.CAPTURE);
        // NONE for the sub slot hides the sub button (GONE).
        mGroup.setSub(ButtonType.NONE);
        mMain = (OnScreenButton) mGroup.findViewById(R.id.main_button);
        // The bounds 0..100 put x=50 and x=60 inside the button and x=150 outside it.
        mMain.layout(0, 0, 100, 100);
    }

    /**
     * Each event uses the current time as both down time and event time, with a fixed y of 50 and
     * no meta state.
     */
    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        mMain.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
    }

    @Test
    public void pressAndReleaseOnTheButtonCallDownThenUp() {
        assertEquals(View.VISIBLE, mMain.getVisibility());
        assertEquals(View.GONE, mGroup.findViewById(R.id.sub_button).getVisibility());

        touch(MotionEvent.ACTION_DOWN, 50);
        // isTouched reports the press from ACTION_DOWN until the release.
        assertTrue(mGroup.isTouched());
        touch(MotionEvent.ACTION_MOVE, 60);
        touch(MotionEvent.ACTION_UP, 60);

        assertEquals("down move up ", mCalls.toString());
        assertFalse(mGroup.isTouched());
    }

    @Test
    public void releaseOffTheButtonCancels() {
        touch(MotionEvent.ACTION_DOWN, 50);
        // A release at x=150 lies outside the bounds, so it is reported as cancel, not up.
        touch(MotionEvent.ACTION_UP, 150);
        // This second release has no down before it, so it must add no callback.
        touch(MotionEvent.ACTION_UP, 50);

        assertEquals("down cancel ", mCalls.toString());
    }
}
