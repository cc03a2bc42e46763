/*
 * Launches SelfPortraitActivity through create, start and resume, then drains the main looper so
 * that the posted error dialog appears. It reads the dialog through ShadowAlertDialog and checks
 * its title and message. The activity must not be finishing while the dialog shows, and must
 * finish once the positive button is pressed.
 */
package com.velnenor.android.addoncamera.selfportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Without the photo editor installed, the activity shows the not-supported error and ends
 * when it is closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class UnsupportedDeviceTest {

    @Test
    public void showsNotSupportedErrorAndFinishesOnOk() {
        ActivityController<SelfPortraitActivity> controller =
                Robolectric.buildActivity(SelfPortraitActivity.class).create().start().resume();
        SelfPortraitActivity activity = controller.get();
        // Draining the looper runs the posted work that shows the dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestAlertDialog returns the most recently created AlertDialog, which is the error
        // dialog here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(activity.getText(R.string.cam_dialog_title_note), shadow.getTitle());
        assertEquals(activity.getText(R.string.cam_string_error_beauty_shot_not_supported_txt),
                shadow.getMessage());
        // Showing the error alone must not finish the activity; only closing the dialog does.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The drain lets the dismiss and finish work posted by the click run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
