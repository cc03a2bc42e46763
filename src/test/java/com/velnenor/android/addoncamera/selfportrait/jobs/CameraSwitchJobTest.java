package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingList.Shortcut;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Switching cameras from the tray: the other camera opens and its frames are drawn, the
 * front camera's mirrored and the back camera's not; the camera chosen opens at the next launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraSwitchJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void trayButtonSwitchesBetweenFrontAndBackCameraAndTheChoiceIsKept() {
        Phone.install();
        mPhone.launch();
        assertCameraDrawing(Camera.CameraInfo.CAMERA_FACING_FRONT, true);

        SettingsUi.tapTray(mPhone, Shortcut.FACING);
        assertCameraDrawing(Camera.CameraInfo.CAMERA_FACING_BACK, false);

        mPhone.close();
        mPhone.launch();
        assertCameraDrawing(Camera.CameraInfo.CAMERA_FACING_BACK, false);

        SettingsUi.tapTray(mPhone, Shortcut.FACING);
        assertCameraDrawing(Camera.CameraInfo.CAMERA_FACING_FRONT, true);

        // Each switch after the relaunch opens the other camera, not the one stored at the close.
        SettingsUi.tapTray(mPhone, Shortcut.FACING);
        assertCameraDrawing(Camera.CameraInfo.CAMERA_FACING_BACK, false);
    }

    /**
     * The camera of the facing is open, in standby, and draws the next frame, mirrored or not:
     * the scene's larger face lies left of centre, above the smaller one.
     */
    private void assertCameraDrawing(int facing, boolean mirrored) {
        CameraDeviceHandler device = CameraDeviceHandler.getInstance();
        assertEquals(facing, device.getCameraInfo().facing);
        assertEquals(facing, device.getCameraDeviceId());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY,
                mPhone.activity().getStateMachine().getCaptureState());
        int drawn = mPhone.renderer().getFrameCount();
        mPhone.feedFrames(1);
        assertEquals(drawn + 1, mPhone.renderer().getFrameCount());
        Bitmap frame = mPhone.renderer().getLastFrame();
        int y = frame.getHeight() * 30 / 100;
        int left = Color.red(frame.getPixel(frame.getWidth() * 35 / 100, y));
        int right = Color.red(frame.getPixel(frame.getWidth() * 65 / 100, y));
        assertTrue(left + " " + right, mirrored ? right > 200 && left < 100
                : left > 200 && right < 100);
    }
}
