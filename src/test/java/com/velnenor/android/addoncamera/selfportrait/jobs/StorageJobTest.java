/*
 * Drives capture against storage states set through Robolectric shadows: an unmounted-media
 * broadcast, free space registered on the DCIM directory, and a plain file placed where a folder
 * is expected. Each test launches and feeds one frame, then checks the capture state, the number
 * of MediaStore pictures, the low-memory indicator or the error dialog. assertCaptureRefused
 * covers the warning state. After a tap and 2 s of looper time, nothing new may be stored and the
 * preview must still be running.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sonyericsson.cameracommon.mediasaving.DcfPathBuilder;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.AutoReview;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingList.Shortcut;
import com.velnenor.stubs.Phone;
import com.velnenor.stubs.ShadowCameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

/**
 * Storage: unmounted storage and too little space stop the capturing (the warning state),
 * low space shows its indicator, and a destination that cannot be made is reported with an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageJobTest {

    private final Phone mPhone = new Phone();
    private SelfPortraitActivity mActivity;

    @Before
    public void setUp() {
        Phone.install();
    }

    @After
    public void tearDown() {
        mPhone.close();
    }

    private void launch() {
        mActivity = mPhone.launch();
        mPhone.feedFrames(1);
    }

    private CaptureState state() {
        return mActivity.getStateMachine().getCaptureState();
    }

    /** The storage has this many MiB free. */
    private static void freeSpace(int mebibytes) {
        // Converts MiB to blocks of the shadow's block size: 100 MiB is 104857600 bytes divided by
        // BLOCK_SIZE. mebibytes must stay under 2048 for the int product to fit.
        int blocks = mebibytes * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        // Total blocks are four times the free count, and free and available are both that count,
        // so the app sees that much space free.
        ShadowStatFs.registerStats(DcfPathBuilder.getInstance().getDcimDirectory(), 4 * blocks, blocks, blocks);
    }

    /** Taps the capture button and gives the app two seconds; asserts nothing was taken. */
    private void assertCaptureRefused(int pictures) {
        Shots.tapCaptureButton(mPhone);
        // Two seconds of looper time and a settle give any capture that did start the time to
        // store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mPhone.settle();
        assertEquals(CaptureState.STATE_WARNING, state());
        assertEquals(pictures, Shots.pictures(mActivity).size());
        // The preview keeps running in the warning state.
        assertTrue(ShadowCameraDevice.opened().isPreviewing());
    }

    @Test
    public void unmountedStorageRefusesCapture() {
        launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The shadow makes the new state readable, and the broadcast tells the app that it
        // changed.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        mPhone.settle();
        // The broadcast alone brings the warning state, before any tap.
        assertEquals(CaptureState.STATE_WARNING, state());
        assertCaptureRefused(0);
    }

    @Test
    public void lowSpaceShowsItsIndicatorAndTooLittleStopsCapturing() {
        freeSpace(100); // under the 150 MiB mark
        launch();
        // Low space still allows standby; only the indicator shows.
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, state());
        assertTrue(mActivity.findViewById(R.id.low_memory_indicator).isShown());

        freeSpace(50); // under the 60 MiB mark once the picture is taken
        Shots.tapCaptureButton(mPhone);
        // The capture still completes and stores two rows before the state turns to warning.
        assertTrue(Shots.waitFor(mPhone, () -> Shots.pictures(mActivity).size() == 2
                && state() == CaptureState.STATE_WARNING));
        // Further taps are refused, and the count stays at two.
        assertCaptureRefused(2);
    }

    @Test
    public void lowSpaceIndicatorFollowsTheSpaceAfterACapture() {
        launch();
        // Auto review off, so after storing the state goes straight back to standby and the waits
        // below can rely on it.
        SettingsUi.tapTray(mPhone, Shortcut.AUTOREVIEW);
        SettingsUi.tapInDialog(mPhone, AutoReview.OFF.getTextId());
        Shots.tapCaptureButton(mPhone);
        assertTrue(Shots.waitFor(mPhone, () -> Shots.pictures(mActivity).size() == 2
                && state() == CaptureState.STATE_PHOTO_STANDBY));
        // With the default free space the indicator stays hidden.
        assertFalse(mActivity.findViewById(R.id.low_memory_indicator).isShown());

        freeSpace(100); // under the 150 MiB mark
        Shots.tapCaptureButton(mPhone);
        // Four rows after the second capture; the indicator is checked afterwards, so it reflects
        // the space read around this capture.
        assertTrue(Shots.waitFor(mPhone, () -> Shots.pictures(mActivity).size() == 4
                && state() == CaptureState.STATE_PHOTO_STANDBY));
        assertTrue(mActivity.findViewById(R.id.low_memory_indicator).isShown());
    }

    @Test
    public void destinationThatCannotBeMadeShowsTheErrorAndStoresNothing() throws Exception {
        launch();
        // Makes the DCIM directory and puts a plain file at the destination folder's path, so
        // making that folder fails.
        File dcim = new File(DcfPathBuilder.getInstance().getDcimDirectory());
        dcim.mkdirs();
        assertTrue(new File(dcim, "XPERIA").createNewFile()); // a file where the folder goes
        Shots.tapCaptureButton(mPhone);
        // Waits for both the error dialog and the preview running again.
        assertTrue(Shots.waitFor(mPhone, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowCameraDevice.opened().isPreviewing()));

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.cam_strings_error_memory_ims_access_error_txt),
                shadowOf(error).getMessage().toString());
        // Nothing is stored, and no retouching progress shows.
        assertEquals(0, Shots.pictures(mActivity).size());
        assertFalse(mActivity.findViewById(R.id.photo_retouching_progressbar).isShown());
    }
}
