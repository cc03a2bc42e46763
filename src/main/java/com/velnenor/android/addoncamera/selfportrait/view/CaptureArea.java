package com.velnenor.android.addoncamera.selfportrait.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The touch area over the view finder. It turns the touches on the preview into the states of
 * CaptureAreaStateListener: touch, single tap, long press, move, release and cancel, and a pinch
 * into scale steps up and down.
 */
public class CaptureArea extends View {
    private static final String TAG = CaptureArea.class.getSimpleName();

    /**
     * A pinch reports one step each time its span has grown or shrunk by this factor since the
     * last step.
     */
    private static final float SCALE_STEP_FACTOR = 1.1f;

    /**
     * Listener of the touch states of the capture area.
     */
    public interface CaptureAreaStateListener {
        /** A finger went down on the area. */
        public void onCaptureAreaTouched(Point point);

        /** A single tap ended. */
        public void onCaptureAreaSingleTapUp(Point point);

        /** A finger stayed down for a long press. */
        public void onCaptureAreaLongPressed(Point point);

        /** A single finger moved. */
        public void onCaptureAreaMoved(Point point);

        /** A pinch ended. */
        public void onCaptureAreaStopped();

        /** The last finger went up. */
        public void onCaptureAreaReleased(Point point);

        /** The touch was taken away from the area. */
        public void onCaptureAreaCanceled();

        /** A pinch began. */
        public void onCaptureAreaIsReadyToScale();

        /** The pinch spread by one step. */
        public void onCaptureAreaScaledUp();

        /** The pinch closed by one step. */
        public void onCaptureAreaScaledDown();
    }

    private CaptureAreaStateListener mListener;

    private final GestureDetector mGestureDetector;

    private final ScaleGestureDetector mScaleGestureDetector;

    /** True from the start to the end of a pinch; moves are not reported meanwhile. */
    private boolean mIsScaling = false;

    public CaptureArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detectors post their timers to the main thread, where touch events arrive, so the
        // view can be built on any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        mGestureDetector = new GestureDetector(context, new GestureListener(), handler);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener(), handler);
    }

    /**
     * @param listener the listener of the touch states, or null for none.
     */
    public void setCaptureAreaStateListener(CaptureAreaStateListener listener) {
        mListener = listener;
    }

    /**
     * Drops the listener; later touches are not reported.
     */
    public void release() {
        mListener = null;
        mIsScaling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        if (mListener == null) {
            return true;
        }
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onCaptureAreaTouched(point);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsScaling && event.getPointerCount() == 1) {
                    mListener.onCaptureAreaMoved(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsScaling = false;
                mListener.onCaptureAreaReleased(point);
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsScaling = false;
                mListener.onCaptureAreaCanceled();
                break;
            default:
                break;
        }
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (mListener != null) {
                mListener.onCaptureAreaSingleTapUp(new Point((int) event.getX(), (int) event.getY()));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // A second finger cancels the pending long press in the detector, so a pinch never
            // starts the comparison.
            if (mListener != null) {
                mListener.onCaptureAreaLongPressed(new Point((int) event.getX(), (int) event.getY()));
            }
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mIsScaling = true;
            if (mListener != null) {
                mListener.onCaptureAreaIsReadyToScale();
            }
            return true;
        }

        /**
         * Returning false keeps the detector measuring from the last step, so a slow pinch adds up
         * to a step.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (factor >= SCALE_STEP_FACTOR) {
                if (mListener != null) {
                    mListener.onCaptureAreaScaledUp();
                }
                return true;
            } else if (factor <= 1.0f / SCALE_STEP_FACTOR) {
                if (mListener != null) {
                    mListener.onCaptureAreaScaledDown();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mIsScaling = false;
            if (mListener != null) {
                mListener.onCaptureAreaStopped();
            }
        }
    }
}
