/*
 * Drives the self-portrait activity on a stub phone through a change of style. It feeds preview
 * frames and reads one pixel of the last rendered frame to see how far the face was lifted, then
 * opens the style selector and clicks the entry described as "Bright". It then closes the selector
 * with the back key and takes a picture. The pixel check ties the preview to the chosen style, and
 * the saved picture's name ties the capture to it.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.retouching.view.RetouchingModeScrollerView;
import com.velnenor.android.addoncamera.selfportrait.retouching.view.RetouchingModeView;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Choosing a retouching style in the selector. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleJobTest {

    /**
     * Each test instance gets its own stub phone, which tearDown closes after every test.
     */
    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void styleChosenInTheSelectorRetouchesPreviewAndPicture() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        mPhone.feedFrames(2);
        // The default style (Natural) lifts the middle of the larger face by a little.
        assertTrue(faceMiddle() < 224);

        activity.findViewById(R.id.retouching_mode_selector_button).performClick();
        mPhone.settle();
        RetouchingModeScrollerView scroller = activity.findViewById(R.id.retouching_mode_scroller);
        // Opening the selector puts the state machine into its dialog standby state, which the
        // back key leaves again below.
        assertTrue(scroller.isOpened());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY_DIALOG,
                activity.getStateMachine().getCaptureState());
        ViewGroup styles = activity.findViewById(R.id.retouching_mode_contents);
        // Every child whose description reads Bright is clicked. If none does, nothing is clicked
        // and the 236 check below fails. Each child is cast, so the container must hold only style
        // views.
        for (int i = 0; i < styles.getChildCount(); i++) {
            RetouchingModeView style = (RetouchingModeView) styles.getChildAt(i);
            if ("Bright".contentEquals(style.getContentDescription())) {
                style.performClick();
            }
        }
        mPhone.settle();

        // Bright (style 2) lifts the face by 32 without smoothing: Y 204 comes out 236.
        mPhone.feedFrames(2);
        // An exact 236 shows Bright replaced the default: under Natural the same pixel stayed
        // below 224, a lift of under 20 on the base of 204.
        assertEquals(236, faceMiddle());

        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertFalse(scroller.isOpened());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY,
                activity.getStateMachine().getCaptureState());
        View button = activity.findViewById(R.id.main_button);
        mPhone.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        mPhone.touch(button, MotionEvent.ACTION_UP, 10, 10);
        // The picture's name must carry _beauty_style_2, Bright's style number, so the capture
        // used the selected style rather than the default.
        assertNotNull(mPhone.waitForPicture("_beauty_style_2"));
    }

    /** Red (= Y, the scene being grey) of the drawn middle of the larger face, mirrored. */
    private int faceMiddle() {
        Bitmap frame = mPhone.renderer().getLastFrame();
        // For a frame 640 wide, 640*35/100 is 224, so x is 639 - 224 = 415. That is the point 35%
        // in from the left, counted from the right edge because the drawn frame is mirrored. The
        // row is the middle one.
        return Color.red(frame.getPixel(frame.getWidth() - 1 - frame.getWidth() * 35 / 100,
                frame.getHeight() / 2));
    }
}
