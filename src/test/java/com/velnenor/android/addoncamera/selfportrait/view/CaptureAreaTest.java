/*
 * Drives a CaptureArea with synthetic touch events and records which listener callbacks fire, in
 * order, by name. A dynamic proxy stands in for the listener, so every callback lands in mCalls
 * whatever its arguments. touch() builds each event and reuses the down time of the last
 * ACTION_DOWN for the rest of the gesture. Each test then compares the whole recorded sequence, so
 * an extra, missing or reordered callback fails it.
 */
package com.velnenor.android.addoncamera.selfportrait.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.velnenor.android.addoncamera.selfportrait.view.CaptureArea.CaptureAreaStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The capture area turns touches into the listener's states: the long press that compares before
 * and after, the pinch steps that zoom, and tap and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureAreaTest {
    /**
     * Callback names in order of arrival. JUnit 4 makes a new test instance for each test method,
     * so every test starts with an empty list.
     */
    private final List<String> mCalls = new ArrayList<>();
    private CaptureArea mArea;
    /**
     * Set by ACTION_DOWN and carried by every later event of the same gesture, because all events
     * of one gesture share a down time.
     */
    private long mDownTime;

    @Before
    public void setUp() {
        mArea = new CaptureArea(RuntimeEnvironment.getApplication(), null);
        mArea.setCaptureAreaStateListener((CaptureAreaStateListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CaptureAreaStateListener.class},
                (proxy, method, args) -> {
                    // Strips the common prefix so the expected lists stay short; for example
                    // onCaptureAreaLongPressed is recorded as "LongPressed".
                    mCalls.add(method.getName().replace("onCaptureArea", ""));
                    return null;
                }));
    }

    @Test
    public void longPressThenReleaseReachTheListener() {
        touch(MotionEvent.ACTION_DOWN, 300);
        // Robolectric's main looper is paused, so its clock only moves here: it advances past the
        // long-press timeout, with a 100 ms margin, and runs whatever became due. Without this the
        // UP event would arrive before any long press could be reported.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MotionEvent.ACTION_UP, 300);

        assertEquals(Arrays.asList("Touched", "LongPressed", "Released"), mCalls);
    }

    @Test
    public void pinchOutAndInStepTheScaleUpAndDown() {
        touch(MotionEvent.ACTION_DOWN, 200);
        // The pointer index 1 goes in the action's index bits. The second finger lands at x 600
        // while the first stays at 200, a spread of 400.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                200, 600);
        // The spread goes from 400 to 440 to 500, then back to 400 on the next move. The test
        // expects a single ScaledUp over the widening and a single ScaledDown on the return.
        touch(MotionEvent.ACTION_MOVE, 180, 620);
        touch(MotionEvent.ACTION_MOVE, 150, 650);
        touch(MotionEvent.ACTION_MOVE, 200, 600);
        // Lifting the second finger ends the pinch, which is expected to report Stopped before the
        // final UP reports Released.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                200, 600);
        touch(MotionEvent.ACTION_UP, 200);

        assertEquals(Arrays.asList("Touched", "IsReadyToScale", "ScaledUp", "ScaledDown",
                "Stopped", "Released"), mCalls);
    }

    @Test
    public void tapAndCancelReachTheListener() {
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_UP, 300);
        // A second gesture that ends in ACTION_CANCEL instead of ACTION_UP is expected to report
        // Canceled and no Released.
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_CANCEL, 300);

        assertEquals(Arrays.asList("Touched", "SingleTapUp", "Released", "Touched", "Canceled"),
                mCalls);
    }

    /** One touch event with a finger at each x, all at y 300. */
    private void touch(int action, float... xs) {
        // In paused mode Robolectric's SystemClock follows the looper's clock, so an event built
        // after idleFor carries a time past the long-press delay.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        // The pointer count is xs.length, so any pointer index in the action bits must be below
        // it. The other arguments give zero meta, button, device, edge and flag values, precision
        // 1, and a touchscreen source.
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, xs.length, properties,
                coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        mArea.dispatchTouchEvent(event);
        event.recycle();
    }
}
