/*
 * Runs CameraTimer against a main-looper Handler that logs each message as "what:arg1". It
 * advances Robolectric's clock in exact amounts to check tick timing, the finish message and what
 * cancel removes.
 */
package com.velnenor.android.addoncamera.selfportrait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The self-timer countdown: exact remaining times, the finish at the end, and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTimerTest {
    private final List<String> mReceived = new ArrayList<String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mReceived.add(msg.what + ":" + msg.arg1);
        }
    };

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countsDownInExactStepsThenFinishesAtTheEnd() {
        // A 600 ms countdown with 250 ms steps ticks at 0, 250 and 500 ms, carrying 600, 350 and
        // 100 ms remaining.
        new CameraTimer(600, 250, mHandler).start();
        idle(599);
        assertEquals(Arrays.asList("0:600", "0:350", "0:100"), mReceived);
        // The finish message (what 1, arg1 0) arrives exactly at 600 ms, not at 599 ms.
        idle(1);
        assertEquals(Arrays.asList("0:600", "0:350", "0:100", "1:0"), mReceived);
    }

    @Test
    public void cancelStopsCountdownAndFinishButNotOtherMessages() {
        CameraTimer timer = new CameraTimer(600, 250, mHandler);
        timer.start();
        // After 250 ms the ticks for 600 and 350 have arrived.
        idle(250);
        // An unrelated message (what 3) posted on the same handler must survive the cancel.
        mHandler.sendEmptyMessageDelayed(3, 500);
        timer.cancel();
        idle(1000);
        assertEquals(Arrays.asList("0:600", "0:350", "3:0"), mReceived);
    }
}
