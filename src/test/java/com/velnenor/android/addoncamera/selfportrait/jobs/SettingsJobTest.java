/*
 * Walks the shortcut tray and the settings menu on one launched activity. It sets facing, auto
 * review, flash, resolution, self-timer and flash again, checking each change in the parameter
 * manager, the camera's cached parameters, the tray text or the view finder. It also checks that a
 * second tap on the tray, a touch on the shortcut and the back key close dialogs without leaving
 * standby or finishing the activity. The same five values are then asserted after leaveAndReturn
 * and after a close and relaunch. Each step's dialog state depends on the steps before it, so
 * their order matters.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;

import com.velnenor.android.addoncamera.selfportrait.R;

import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.AutoReview;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Facing;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Flash;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Resolution;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfTimer;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingList.Shortcut;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings: each item of the shortcut tray and of the menu changes its value when tapped,
 * and the values survive a pause and resume and a relaunch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SettingsJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void trayAndMenuItemsChangeTheirValuesWhichSurvivePauseAndRelaunch() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        // Holds the first activity's manager; after the relaunch the new activity's manager is
        // read instead.
        ParameterManager parameters = activity.getParameterManager();

        // The camera switch leads to the back camera's tray, which has all the items.
        SettingsUi.tapTray(mPhone, Shortcut.FACING);
        // After one tap on the facing shortcut the back camera is selected, and trayItem looks up
        // positions in that camera's shortcut list from here on.
        assertEquals(Facing.BACK, parameters.getFacing());

        SettingsUi.tapTray(mPhone, Shortcut.AUTOREVIEW);
        SettingsUi.tapInDialog(mPhone, AutoReview.THREE_SEC.getTextId());
        // Choosing a value closes its dialog.
        assertEquals(0, SettingsUi.openDialogs(mPhone));
        assertEquals(AutoReview.THREE_SEC, activity.getViewFinder().getAutoReviewSetting());
        assertEquals(activity.getString(AutoReview.THREE_SEC.getTextId()),
                SettingsUi.trayText(mPhone, Shortcut.AUTOREVIEW));
        // A second touch on the shortcut, where it shows beside its dialog, closes the dialog.
        SettingsUi.tapTray(mPhone, Shortcut.AUTOREVIEW);
        // touchTray sends a down and up at the button's centre through the window's decor view
        // rather than calling performClick, so the touch is dispatched while the dialog is
        // showing.
        SettingsUi.touchTray(mPhone, Shortcut.AUTOREVIEW);
        assertEquals(0, SettingsUi.openDialogs(mPhone));
        // The value chosen before is kept; the touch only closed the dialog.
        assertEquals(AutoReview.THREE_SEC, parameters.getAutoReview());

        SettingsUi.tapTray(mPhone, Shortcut.FLASH);
        SettingsUi.tapInDialog(mPhone, Flash.ON.getTextId());
        // The camera handler's cached parameters follow the tray choice at once, as the string
        // flash mode.
        assertEquals("on", flashModeOfCamera());

        // MISC opens the menu; each title tap opens a value dialog, and each value tap closes that
        // dialog and leaves the menu open.
        SettingsUi.tapTray(mPhone, Shortcut.MISC);
        SettingsUi.tapInDialog(mPhone, ParameterKey.RESOLUTION.getTitleTextId());
        SettingsUi.tapInDialog(mPhone, Resolution.TWO_MP_WIDE.getTextId());
        SettingsUi.tapInDialog(mPhone, ParameterKey.SELF_TIMER.getTitleTextId());
        SettingsUi.tapInDialog(mPhone, SelfTimer.LONG.getTextId());
        SettingsUi.tapInDialog(mPhone, ParameterKey.FLASH.getTitleTextId());
        SettingsUi.tapInDialog(mPhone, Flash.AUTO.getTextId());
        // Only the menu is still open after the three choices.
        assertEquals(1, SettingsUi.openDialogs(mPhone));
        SettingsUi.tapTray(mPhone, Shortcut.MISC); // closes the menu
        assertEquals(0, SettingsUi.openDialogs(mPhone));
        // Reopens the menu to check that back closes it as well.
        SettingsUi.tapTray(mPhone, Shortcut.MISC);
        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK); // closes it too
        assertEquals(0, SettingsUi.openDialogs(mPhone));
        // Back with the menu open closes the menu and does not finish the activity.
        assertFalse(activity.isFinishing());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY,
                activity.getStateMachine().getCaptureState());
        // The resolution choice reaches the camera handler's picture rect.
        assertEquals(Resolution.TWO_MP_WIDE.getPictureRect(),
                CameraDeviceHandler.getInstance().getPictureRect());
        // Exactly one more frame is drawn for the frame fed, so the preview still renders after
        // the resolution change.
        int drawn = mPhone.renderer().getFrameCount();
        mPhone.feedFrames(1);
        assertEquals(drawn + 1, mPhone.renderer().getFrameCount());
        ImageView timerIcon = activity.findViewById(R.id.camera_selftimer);
        assertTrue(timerIcon.isShown());
        // The timer icon is created from the long timer's notification icon resource.
        assertEquals(SelfTimer.LONG.getNotificationIconId(),
                shadowOf(timerIcon.getDrawable()).getCreatedFromResId());
        // The menu's flash choice replaces the earlier on from the tray.
        assertEquals("auto", flashModeOfCamera());
        assertValues(parameters);

        // Pause and resume on the same activity.
        mPhone.leaveAndReturn();
        assertEquals(CaptureState.STATE_PHOTO_STANDBY,
                activity.getStateMachine().getCaptureState());
        assertValues(activity.getParameterManager());

        // The relaunched activity is the one tearDown closes.
        mPhone.close();
        activity = mPhone.launch();
        // Camera id 0 is opened after the relaunch.
        assertEquals(0, CameraDeviceHandler.getInstance().getCameraDeviceId());
        assertValues(activity.getParameterManager());
    }

    /**
     * The five values set above, asserted on the first, resumed and relaunched activities'
     * managers.
     */
    private static void assertValues(ParameterManager parameters) {
        assertEquals(Facing.BACK, parameters.getFacing());
        assertEquals(AutoReview.THREE_SEC, parameters.getAutoReview());
        assertEquals(Resolution.TWO_MP_WIDE, parameters.getResolution());
        assertEquals(SelfTimer.LONG, parameters.getSelfTimer());
        assertEquals(Flash.AUTO, parameters.getFlash());
    }

    /**
     * Reads the handler's cached parameters, not the camera device shadow that Shots.camera reads.
     */
    private static String flashModeOfCamera() {
        return CameraDeviceHandler.getInstance().getLatestCachedParameters().getFlashMode();
    }
}
