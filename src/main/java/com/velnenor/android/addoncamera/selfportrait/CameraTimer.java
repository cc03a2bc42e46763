package com.velnenor.android.addoncamera.selfportrait;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A countdown that reports to a Handler. On start and then every interval it sends what=0 with
 * arg1 = the remaining time, and when the time is up it sends what=1. The remaining times are
 * exact: millisInFuture, millisInFuture - interval, ... down to the last positive one, whatever
 * the delivery delays. Ticks are scheduled from the start time, so delays do not add up.
 * Create, start and cancel it on the handler's thread.
 */
public class CameraTimer {
    @SuppressWarnings("unused")
    private static final String TAG = CameraTimer.class.getSimpleName();

    /** Countdown message, arg1 = remaining ms. */
    private static final int MSG_COUNTDOWN = 0;
    /** Finish message. */
    private static final int MSG_FINISH = 1;

    private final int mMillisInFuture;
    private final int mCountDownInterval;
    private final Handler mHandler;
    private long mStartTime;
    private int mStep;

    private final Runnable mTickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /**
     * @param millisInFuture the time to count down, in ms.
     * @param countDownInterval the time between two countdown messages, in ms.
     * @param handler receives the countdown and finish messages.
     */
    public CameraTimer(int millisInFuture, int countDownInterval, Handler handler) {
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;
        mHandler = handler;
    }

    /**
     * Send the first countdown message now and schedule the rest.
     */
    public void start() {
        mStartTime = SystemClock.uptimeMillis();
        mStep = 0;
        tick();
    }

    /**
     * Stop the countdown. Countdown and finish messages not yet handled are removed too; other
     * messages of the handler are left alone.
     */
    public void cancel() {
        // The tick task and every message this timer sent carry this timer as token/obj.
        mHandler.removeCallbacksAndMessages(this);
    }

    private void tick() {
        int remain = mMillisInFuture - mStep * mCountDownInterval;
        if (remain <= 0) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FINISH, 0, 0, this));
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_COUNTDOWN, remain, 0, this));
        mStep++;
        // The finish comes at the end of the time even when it is not a whole number of
        // intervals.
        long elapsed = Math.min((long) mStep * mCountDownInterval, mMillisInFuture);
        mHandler.postAtTime(mTickTask, this, mStartTime + elapsed);
    }
}
