/*
 * Exercises MessagePopup on a test camera activity. It checks that closing an error-exit dialog
 * finishes the activity and that an error-ok dialog does not. It checks which key events the
 * popup's KeyEventKiller consumes, and that a rotatable toast shows its text in the activity's own
 * window and hides it once its duration has passed. Looper drains after clicks let posted dismiss
 * and finish work run before the assertions.
 */
package com.sonyericsson.cameracommon.messagepopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.activity.TestCameraActivity;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The error popups and the short messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePopupTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own fully
     * set-up activity.
     */
    private final TestCameraActivity mActivity =
            Robolectric.setupActivity(TestCameraActivity.class);

    @Test
    public void errorExitEndsTheActivityWhenClosedAndErrorOkDoesNot() {
        MessagePopup popup = mActivity.getMessagePopup();
        RotatableDialog ok = popup.showErrorOk(R.string.cam_strings_error_device_not_available_txt,
                R.string.cam_strings_error_dialog_title_txt, true);
        // The positive button of the error-ok dialog only closes it; the activity must keep
        // running.
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mActivity.isFinishing());

        RotatableDialog exit = popup.showErrorExit(
                R.string.cam_strings_error_device_not_available_txt,
                R.string.cam_strings_error_dialog_title_txt, true);
        // The dialog must be showing before its button is clicked; otherwise the finish assertion
        // would prove nothing.
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void keyEventKillerSwallowsCameraKeysAndRepeatsButNotBack() {
        MessagePopup.KeyEventKiller killer = new MessagePopup.KeyEventKiller();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A first BACK press is not consumed (false), so it still reaches the activity.
        assertFalse(killer.onKey(null, KeyEvent.KEYCODE_BACK, down));
        // The same BACK event with a repeat count of 1 is consumed, so held-down repeats are
        // swallowed.
        assertTrue(killer.onKey(null, KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(down, 0, 1)));
        // A CAMERA key press is consumed even on its first press.
        assertTrue(killer.onKey(null, KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
    }

    @Test
    public void toastMessageShowsOverTheWindowThenFades() {
        mActivity.getMessagePopup().showRotatableToastMessage(
                R.string.cam_strings_error_high_temp_already_high_txt, Toast.LENGTH_LONG,
                RotatableToast.ToastPosition.CENTER);
        // The toast text is looked up in the activity's view tree, which shows that the toast is
        // drawn inside the window rather than as a system toast.
        TextView text = mActivity.findViewById(R.id.rotatable_toast_text);
        assertEquals(mActivity.getText(R.string.cam_strings_error_high_temp_already_high_txt),
                text.getText());
        assertEquals(View.VISIBLE, text.getVisibility());
        // Four seconds of main-looper time is longer than Toast.LENGTH_LONG, so by then the text
        // must be hidden (GONE) and not just faded out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(View.GONE, text.getVisibility());
    }
}
