package com.sonyericsson.cameracommon.utility;

import android.view.MotionEvent;
import android.view.View;

/**
 * Helpers for views.
 */
public final class ViewUtility {

    private ViewUtility() {
    }

    /**
     * Whether a touch lies inside a view.
     *
     * @param view the view that received the event.
     * @param event the event, in the view's own coordinates.
     * @return true if the event's point is within the view's bounds.
     */
    public static boolean hitTest(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return 0 <= x && x < view.getWidth() && 0 <= y && y < view.getHeight();
    }
}
