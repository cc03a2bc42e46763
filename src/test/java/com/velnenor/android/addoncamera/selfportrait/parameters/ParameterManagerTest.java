/*
 * Tests a settings manager that keeps values per camera. Values set on one manager and saved by
 * suspend are read back by a second manager built on the same activity. A manager must be updated
 * with a camera id before its values are read. Resolution also depends on a static capability:
 * null means no camera was opened, while a set capability supplies the options and the default.
 */
package com.velnenor.android.addoncamera.selfportrait.parameters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Facing;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Flash;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Resolution;
import com.velnenor.android.addoncamera.selfportrait.util.capability.HardwareCapability;
import com.velnenor.android.addoncamera.selfportrait.util.capability.ResolutionOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings values and their persistence.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterManagerTest {
    /**
     * The activity is built but never created, so only its context is used; each test gets its own
     * instance.
     */
    private final SelfPortraitActivity mActivity =
            Robolectric.buildActivity(SelfPortraitActivity.class).get();

    @After
    public void forgetCamera() {
        // The capability is a static field shared by every test, so it is cleared to keep one
        // test's camera out of the next.
        HardwareCapability.RESOLUTION_CAPABILITY = null;
    }

    @Test
    public void valuesSurviveSuspendAndComeBackInANewManager() {
        ParameterManager manager = new ParameterManager(mActivity);
        // Nothing stored yet: the front camera, the default.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, manager.getLastCameraId());
        // update selects the camera whose stored values the later getters and setters use.
        manager.update(Camera.CameraInfo.CAMERA_FACING_FRONT);
        manager.set(Flash.ON);
        manager.set(Facing.FRONT); // toggles to the back camera
        // suspend persists the values; without it, the restored manager below would read defaults.
        manager.suspend();

        ParameterManager restored = new ParameterManager(mActivity);
        // The toggle survives: the new manager starts from the back camera instead of the front
        // default.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, restored.getLastCameraId());
        restored.update(Camera.CameraInfo.CAMERA_FACING_BACK);
        // Flash was set while on the front camera, yet it reads back as ON under the back camera,
        // and its stored value is the string "on".
        assertEquals(Flash.ON, restored.getFlash());
        assertEquals("on", restored.getFlash().getValue());
        assertEquals(Facing.BACK, restored.getFacing());
    }

    @Test
    public void resolutionOptionsAndDefaultComeFromTheCameraResources() {
        ParameterManager manager = new ParameterManager(mActivity);
        manager.update(Camera.CameraInfo.CAMERA_FACING_BACK);
        // No camera opened yet: VGA only.
        assertEquals(Resolution.VGA, manager.getResolution());

        // A capability given 4000 replaces the VGA-only fallback with the camera's own list of
        // resolutions.
        HardwareCapability.RESOLUTION_CAPABILITY = new ResolutionOptions(mActivity, 4000);
        assertArrayEquals(new Resolution[] {
                Resolution.TWELVE_MP, Resolution.EIGHT_MP, Resolution.TWO_MP_WIDE},
                Resolution.getOptions());
        // Still at VGA, so the camera's default replaces it.
        manager.update(Camera.CameraInfo.CAMERA_FACING_BACK);
        // The new default applies only after a second update, and only because the stored choice
        // was still VGA. The 12 MP picture width matches the 4000 given to the capability.
        assertEquals(Resolution.TWELVE_MP, manager.getResolution());
        assertEquals(4000, manager.getResolution().getPictureRect().width());
    }
}
