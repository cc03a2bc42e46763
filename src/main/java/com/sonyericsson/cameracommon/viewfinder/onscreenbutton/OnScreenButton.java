/*
 * Turns touches on a text button into down, move, up and cancel callbacks for one listener, and
 * hands that listener the canvas after each draw so it can paint over the button. A press begins
 * on ACTION_DOWN, and moves, ups and cancels reach the listener only while that press is still
 * open, so a press ended by releaseTouch gets no further callbacks. An up inside the view bounds
 * counts as a release; an up outside them, or a system cancel, counts as a cancel.
 */
package com.sonyericsson.cameracommon.viewfinder.onscreenbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A button on the view finder (the capture button). It reports its touches to an
 * {@link OnScreenButtonListener}: a press ending off the button counts as a cancel.
 */
public class OnScreenButton extends TextView {

    private OnScreenButtonListener mListener;

    /**
     * Set on ACTION_DOWN and cleared by releaseTouch; it decides whether the rest of the gesture
     * is reported.
     */
    private boolean mIsTouched = false;

    public OnScreenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    void setListener(OnScreenButtonListener listener) {
        mListener = listener;
    }

    /**
     * @return True between a press and its end.
     */
    boolean isTouched() {
        return mIsTouched;
    }

    /**
     * Ends the pressed state without telling the listener.
     */
    void releaseTouch() {
        mIsTouched = false;
        setPressed(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouched = true;
                setPressed(true);
                if (mListener != null) {
                    mListener.onDown(this, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouched && mListener != null) {
                    mListener.onMove(this, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsTouched) {
                    // Cleared before the listener runs, so isTouched is already false inside onUp
                    // or onCancel.
                    releaseTouch();
                    if (mListener != null) {
                        // Bounds are in view coordinates: on a button 200 px wide, x = 199 is
                        // inside, while x = 200 or x = -1 is outside and gives onCancel.
                        if (isInside(event)) {
                            mListener.onUp(this, event);
                        } else {
                            mListener.onCancel(this, event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsTouched) {
                    releaseTouch();
                    if (mListener != null) {
                        mListener.onCancel(this, event);
                    }
                }
                break;
            default:
                break;
        }
        // Consumes every action, even when there is no listener, so the rest of the gesture keeps
        // coming here.
        return true;
    }

    private boolean isInside(MotionEvent event) {
        return event.getX() >= 0 && event.getX() < getWidth()
                && event.getY() >= 0 && event.getY() < getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mListener != null) {
            mListener.onDispatchDraw(this, canvas);
        }
    }
}
