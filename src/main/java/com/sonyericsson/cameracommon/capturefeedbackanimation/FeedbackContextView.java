package com.sonyericsson.cameracommon.capturefeedbackanimation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * A view over the preview that plays the capture feedback animation.
 */
public class FeedbackContextView extends View {

    private static final int FLASH_COLOR = 0xFFFFFFFF;

    public FeedbackContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    /**
     * Plays the feedback of the capture; the view is hidden again when it ends.
     *
     * @param type The kind of capture.
     */
    public void start(FeedbackFactory.Type type) {
        clearAnimation();
        Animation animation = FeedbackFactory.create(type);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        setBackgroundColor(FLASH_COLOR);
        setVisibility(VISIBLE);
        startAnimation(animation);
    }

    /**
     * Stops any running feedback.
     */
    public void release() {
        clearAnimation();
        setVisibility(INVISIBLE);
    }
}
