package com.velnenor.android.addoncamera.selfportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launch: standby with a live retouched preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SelfPortraitActivityTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void launchReachesStandbyAndDrawsRetouchedFrames() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        assertEquals(CaptureState.STATE_PHOTO_STANDBY,
                activity.getStateMachine().getCaptureState());

        mPhone.feedFrames(2);
        int drawn = mPhone.renderer().getFrameCount();
        mPhone.feedFrames(2);
        assertEquals(drawn + 2, mPhone.renderer().getFrameCount());
        assertEquals(2, activity.getStateMachine().getFaceData().extFaceList.size());

        // The front camera's preview is drawn mirrored. The scene's background (Y 64) is drawn as
        // it came; the middle of the larger face (Y 204..211) comes out smoothed and lifted.
        Bitmap frame = mPhone.renderer().getLastFrame();
        assertEquals(64, Color.red(frame.getPixel(2, 2)));
        int faceX = frame.getWidth() - 1 - frame.getWidth() * 35 / 100;
        assertTrue(Color.red(frame.getPixel(faceX, frame.getHeight() / 2)) > 211);
    }
}
