package com.velnenor.android.addoncamera.selfportrait.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A rectangle drawn over the view finder that reports the touches on it to its
 * RectangleOnTouchListener: down, up, cancel and long press.
 */
public class Rectangle extends FrameLayout {
    private static final String TAG = Rectangle.class.getSimpleName();

    /**
     * Listener of the touches on a rectangle.
     */
    public interface RectangleOnTouchListener {
        /** A finger went down on the rectangle. */
        public void onRectTouchDown(View view, MotionEvent event);

        /** The finger went up. */
        public void onRectTouchUp(View view, MotionEvent event);

        /** The touch was taken away from the rectangle. */
        public void onRectTouchCancel(View view, MotionEvent event);

        /** The finger stayed down for a long press; the event is the down event. */
        public void onRectTouchLongPress(MotionEvent event);
    }

    private RectangleOnTouchListener mListener;

    /** The down event of the touch in progress, kept for the long press. */
    private MotionEvent mDownEvent;

    private final Runnable mLongPressTask = new Runnable() {
        @Override
        public void run() {
            if (mListener != null && mDownEvent != null) {
                mListener.onRectTouchLongPress(mDownEvent);
            }
        }
    };

    public Rectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param listener the listener of the touches, or null for none.
     */
    public void setRectangleOnTouchListener(RectangleOnTouchListener listener) {
        mListener = listener;
    }

    /**
     * Whether a touch at this point of the view is on the rectangle. The whole view by default.
     */
    protected boolean isOnRectangle(float x, float y) {
        return true;
    }

    /**
     * A touch that starts off the rectangle is left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnRectangle(event.getX(), event.getY())) {
                    return false;
                }
                clearDownEvent();
                mDownEvent = MotionEvent.obtain(event);
                postDelayed(mLongPressTask, ViewConfiguration.getLongPressTimeout());
                mListener.onRectTouchDown(this, event);
                break;
            case MotionEvent.ACTION_UP:
                clearDownEvent();
                mListener.onRectTouchUp(this, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                clearDownEvent();
                mListener.onRectTouchCancel(this, event);
                break;
            default:
                break;
        }
        return true;
    }

    private void clearDownEvent() {
        removeCallbacks(mLongPressTask);
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }
}
