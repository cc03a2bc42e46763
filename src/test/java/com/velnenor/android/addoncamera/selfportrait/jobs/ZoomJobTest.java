package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Zoom with the volume keys and by pinching the capture area. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ZoomJobTest {

    private static final int SECOND_FINGER_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_FINGER_UP =
            MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void volumeKeyZoomsInAndPinchZoomsOut() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        StateMachineController stateMachine = activity.getStateMachine();
        View zoomBar = activity.findViewById(com.sonyericsson.cameracommon.R.id.zoombar);
        assertEquals(View.INVISIBLE, zoomBar.getVisibility());

        // Held volume up zooms all the way in (the camera's 10 steps), the bar showing.
        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(CaptureState.STATE_PHOTO_ZOOMING, stateMachine.getCaptureState());
        assertEquals(10, zoom(stateMachine));
        assertEquals(View.VISIBLE, zoomBar.getVisibility());
        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, stateMachine.getCaptureState());

        // Two fingers closing on the preview: the first move begins the pinch, the second closes
        // it by more than a step; the camera zooms out one step.
        View area = activity.findViewById(R.id.viewfinder_capture);
        mPhone.touch(area, MotionEvent.ACTION_DOWN, 30, 30);
        mPhone.touch(area, SECOND_FINGER_DOWN, 30, 30, 570, 375);
        mPhone.touch(area, MotionEvent.ACTION_MOVE, 90, 60, 510, 345);
        assertEquals(CaptureState.STATE_PHOTO_ZOOMING_IN_TOUCH, stateMachine.getCaptureState());
        mPhone.touch(area, MotionEvent.ACTION_MOVE, 150, 90, 450, 315);
        mPhone.settle();
        assertEquals(9, zoom(stateMachine));
        mPhone.touch(area, SECOND_FINGER_UP, 150, 90, 450, 315);
        mPhone.touch(area, MotionEvent.ACTION_UP, 150, 90);
        mPhone.settle();
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, stateMachine.getCaptureState());
        assertEquals(9, zoom(stateMachine));
    }

    /** The camera's zoom step, read from the device. */
    private static int zoom(StateMachineController stateMachine) {
        return stateMachine.getCurrentCameraParameters(true).getZoom();
    }
}
