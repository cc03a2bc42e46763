package com.sonyericsson.cameracommon.zoombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sonyericsson.cameracommon.R;

/**
 * The zoom bar: a slider whose thumb stands at the current zoom step, from the left end (no zoom)
 * to the right end (the maximum step).
 */
public class Zoombar extends FrameLayout {

    /**
     * How long the bar stays after {@link #hideDelayed()}.
     */
    private static final long HIDE_DELAY_MILLIS = 2000;

    /**
     * The kinds of zoom the bar shows, each with its bar image.
     */
    public enum Type {
        NORMAL(R.drawable.cam_zoom_bar_landscape_icn);

        private final int mBarId;

        private Type(int barId) {
            mBarId = barId;
        }
    }

    private final Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private View mBar;

    private View mThumb;

    public Zoombar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBar = findViewById(R.id.zoombar_indicator);
        mThumb = findViewById(R.id.zoombar_thumb);
    }

    public void updateZoombarType(Type type) {
        mBar.setBackgroundResource(type.mBarId);
    }

    /**
     * Moves the thumb to the zoom step.
     *
     * @param current The current zoom step, 0 to max.
     * @param max The maximum zoom step; 0 when zoom is not supported.
     */
    public void updateZoomPosition(int current, int max) {
        int range = getResources().getDimensionPixelSize(R.dimen.zoom_slider_width)
                - getResources().getDimensionPixelSize(R.dimen.zoom_thumb_width);
        mThumb.setTranslationX(max <= 0 ? 0 : (float) range * current / max);
    }

    public void show() {
        removeCallbacks(mHideTask);
        setVisibility(VISIBLE);
    }

    public void hide() {
        removeCallbacks(mHideTask);
        setVisibility(INVISIBLE);
    }

    /**
     * Hides the bar after a while, unless it is shown or hidden again before.
     */
    public void hideDelayed() {
        removeCallbacks(mHideTask);
        postDelayed(mHideTask, HIDE_DELAY_MILLIS);
    }
}
