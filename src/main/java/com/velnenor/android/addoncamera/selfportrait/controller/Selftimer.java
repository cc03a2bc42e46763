/*
 * Runs a self-portrait countdown. start builds a CameraTimer shortened by an offset and ticking
 * every 250 ms. countdown decides, for each remaining time it gets, whether the shutter tone
 * generator blinks. finish posts a delayed capture message, and stop cancels the tone, the
 * viewfinder countdown and the timer. update must come before start, because start reads the
 * duration and sound type it stores.
 */
package com.velnenor.android.addoncamera.selfportrait.controller;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.velnenor.android.addoncamera.selfportrait.CameraTimer;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.ShutterToneGenerator;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;

public class Selftimer {
    private static final String TAG = Selftimer.class.getSimpleName();

    /**
     * Thresholds in ms, paired by index with the intervals below: at or under 2000 ms every
     * countdown call blinks, at or under 4000 ms a blink comes every 500 ms, and above that every
     * 1500 ms.
     */
    private static final int[] SELF_TIMER_LEVELS = {2000, 4000, 10000};
    private static final int[] SELF_TIMER_INTERVALS = {250, 500, 1500};
    private static final int SELF_TIMER_CAPTURE_DELAY_DURATION = 200;
    /**
     * Three base ticks, so 750 ms.
     */
    private static final int AF_DELAY_DURATION = SELF_TIMER_INTERVALS[0] * 3;

    private SelfPortraitActivity mActivity;
    private CameraTimer mTimer;
    private SelfTimerHandler mHandler;
    private int mMaxDuration;
    private ShutterToneGenerator.Type mSoundType;

    /**
     * Cut from the timer in start and added back in countdown, so the thresholds measure against
     * the full requested duration.
     */
    private int mOffsetDuration;

    /**
     * Constructs a self-timer.
     *
     * @param activity        SelfPortraitActivity.
     * @param stateMachine    StateMachineController.
     */
    public Selftimer(SelfPortraitActivity activity, StateMachineController stateMachine) {
        mActivity = activity;
        mHandler = new SelfTimerHandler(stateMachine);
    }

    /**
     * Update timer and sound.
     *
     * @param duration Duration of timer.
     * @param type     Sound type of shutter.
     */
    public void update(int duration, ShutterToneGenerator.Type type) {
        mMaxDuration = duration;
        mSoundType = type;
    }

    /**
     * Starts self-timer.
     */
    public void start() {
        mActivity.getViewFinder().startSelftimer();
        // A front device id gives a 200 ms offset and any other id gives 950 ms; for example,
        // 10000 ms on another camera runs the timer for 9050 ms.
        if (CameraDeviceHandler.getInstance().getCameraDeviceId()
                == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mOffsetDuration = SELF_TIMER_CAPTURE_DELAY_DURATION;
        } else {
            mOffsetDuration = SELF_TIMER_CAPTURE_DELAY_DURATION + AF_DELAY_DURATION;
        }
        mTimer = new CameraTimer(mMaxDuration - mOffsetDuration,
                SELF_TIMER_INTERVALS[0],
                mHandler);
        mActivity.getShutterToneGenerator().play(mSoundType);
        mTimer.start();
    }

    /**
     * Handles countdown.
     *
     * @param remain Remaining time of self-timer.
     */
    public void countdown(int remain) {
        // Example on a rear camera: remain 9050 gives remainTime 10000, which is level 2, and
        // (10000 - 4000) % 1500 == 0, so it blinks.
        int remainTime = remain + mOffsetDuration;
        int level = 0;
        for (level = 0; level < SELF_TIMER_LEVELS.length; level++) {
            if (remainTime <= SELF_TIMER_LEVELS[level]) {
                break;
            }
        }
        // Times above 10000 ms find no threshold and fall back to the slowest interval.
        if (level >= SELF_TIMER_LEVELS.length) {
            level = SELF_TIMER_LEVELS.length - 1;
        }
        if (level == 0) {
            mActivity.getShutterToneGenerator().blink();
        } else {
            // The interval is counted from the lower level's edge: 3000 ms gives (3000 - 2000) %
            // 500 == 0 and blinks, while 2750 ms does not.
            if ((remainTime - SELF_TIMER_LEVELS[level - 1]) % SELF_TIMER_INTERVALS[level] == 0) {
                mActivity.getShutterToneGenerator().blink();
            }
        }
    }

    /**
     * Finishes self-timer and sends the capture event after a short delay.
     */
    public void finish() {
        Message msg = Message.obtain();
        msg.what = SelfTimerHandler.MSG_SELFTIMER_CAPTURE;
        // Waits the same 200 ms that start kept out of the timer, so the capture lands at the end
        // of the full duration.
        mHandler.sendMessageDelayed(msg, SELF_TIMER_CAPTURE_DELAY_DURATION);
        // With mTimer cleared, a stop call after this leaves the tone and viewfinder alone.
        mTimer = null;
    }

    /**
     * Cancels self-timer.
     */
    public void stop() {
        if (mTimer != null) {
            mActivity.getShutterToneGenerator().cancelPlayAndBlink();
            mActivity.getViewFinder().cancelSelftimer();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Passed to CameraTimer as its handler and used by finish; each message code becomes the
     * matching StateMachineController event.
     */
    private static class SelfTimerHandler extends Handler {
        private static final int MSG_SELFTIMER_COUNTDOWN = 0;
        private static final int MSG_SELFTIMER_FINISH = 1;
        private static final int MSG_SELFTIMER_CAPTURE = 3;

        private StateMachineController mStateMachine;

        public SelfTimerHandler(StateMachineController stateMachine) {
            mStateMachine = stateMachine;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SELFTIMER_COUNTDOWN:
                    // arg1 is passed through unchanged as the event argument.
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_SELFTIMER_COUNTDOWN,
                            msg.arg1,
                            null);
                    break;

                case MSG_SELFTIMER_FINISH:
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_SELFTIMER_FINISH,
                            msg.arg1,
                            null);
                    break;

                case MSG_SELFTIMER_CAPTURE:
                    // Forwards whatever object the message carries; finish sets none.
                    Object data = msg.obj;
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_SELFTIMER_CAPTURE,
                            data);
                    break;

                default:
                    break;
            }
        }
    }
}
