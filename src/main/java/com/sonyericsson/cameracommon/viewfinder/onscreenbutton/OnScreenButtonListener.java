package com.sonyericsson.cameracommon.viewfinder.onscreenbutton;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Receives the touches and draws of an {@link OnScreenButton}.
 */
public interface OnScreenButtonListener {

    /**
     * The button was pressed.
     */
    public void onDown(OnScreenButton sender, MotionEvent event);

    /**
     * The press ended on the button.
     */
    public void onUp(OnScreenButton sender, MotionEvent event);

    /**
     * The pressing finger moved.
     */
    public void onMove(OnScreenButton sender, MotionEvent event);

    /**
     * The press ended off the button, or the touch was cancelled.
     */
    public void onCancel(OnScreenButton sender, MotionEvent event);

    /**
     * The button has drawn itself on the canvas.
     */
    public void onDispatchDraw(OnScreenButton sender, Canvas canvas);
}
