package com.velnenor.android.addoncamera.selfportrait.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.TransmitterEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Zoom (J14): the zoom keys and a pinch lead into their zoom states and back to standby, and a
 * pause leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ZoomStatesTest {

    @Test
    public void keyAndPinchZoomEnterAndLeaveTheirStates() {
        StateMachineController stateMachine = launchToStandby();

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

    /**
     * Launch the activity in landscape and hand the view finder its surface.
     */
    private static StateMachineController launchToStandby() {
        SelfPortraitActivity activity =
                Robolectric.buildActivity(SelfPortraitActivity.class).setup().get();
        SurfaceView surfaceView = findSurfaceView(activity.getWindow().getDecorView());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888,
                    surfaceView.getWidth(), surfaceView.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
        StateMachineController stateMachine = activity.getStateMachine();
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, stateMachine.getCaptureState());
        return stateMachine;
    }

    private static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurfaceView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
