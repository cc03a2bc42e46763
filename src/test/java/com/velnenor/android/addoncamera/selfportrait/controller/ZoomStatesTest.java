package com.velnenor.android.addoncamera.selfportrait.controller;

import static org.junit.Assert.assertEquals;

import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.TransmitterEvent;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Zoom (J14): the zoom keys and a pinch lead into their zoom states and back to standby, and a
 * pause leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ZoomStatesTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void keyAndPinchZoomEnterAndLeaveTheirStates() {
        Phone.install();
        StateMachineController stateMachine = mPhone.launch().getStateMachine();
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, stateMachine.getCaptureState());

        stateMachine.sendEvent(TransmitterEvent.EVENT_KEY_ZOOM_IN_DOWN);
        assertEquals(CaptureState.STATE_PHOTO_ZOOMING, stateMachine.getCaptureState());
        stateMachine.sendEvent(TransmitterEvent.EVENT_CANCEL_TOUCH_ZOOM); // not a key event
        assertEquals(CaptureState.STATE_PHOTO_ZOOMING, stateMachine.getCaptureState());
        stateMachine.sendEvent(TransmitterEvent.EVENT_KEY_ZOOM_UP);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, stateMachine.getCaptureState());

        stateMachine.sendEvent(TransmitterEvent.EVENT_PREPARE_TOUCH_ZOOM);
        assertEquals(CaptureState.STATE_PHOTO_ZOOMING_IN_TOUCH, stateMachine.getCaptureState());
        stateMachine.sendEvent(TransmitterEvent.EVENT_START_TOUCH_ZOOM_IN);
        stateMachine.sendEvent(TransmitterEvent.EVENT_STOP_TOUCH_ZOOM);
        assertEquals(CaptureState.STATE_PHOTO_ZOOMING_IN_TOUCH, stateMachine.getCaptureState());
        stateMachine.sendEvent(TransmitterEvent.EVENT_CANCEL_TOUCH_ZOOM);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, stateMachine.getCaptureState());

        stateMachine.sendEvent(TransmitterEvent.EVENT_KEY_ZOOM_OUT_DOWN);
        stateMachine.sendEvent(TransmitterEvent.EVENT_PAUSE);
        assertEquals(CaptureState.STATE_PAUSE, stateMachine.getCaptureState());
    }
}
