package com.velnenor.android.addoncamera.selfportrait.view;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.velnenor.android.addoncamera.selfportrait.R;

/**
 * Animations of the single auto focus rectangle: it closes in when focusing succeeds and fades out
 * when it fails.
 */
public class FocusRectanglesAnimation {
    private static final String TAG = FocusRectanglesAnimation.class.getSimpleName();

    /** The scale the rectangle closes in from when focusing succeeds. */
    private static final float FOCUS_IN_MAGNIFICATION = 1.2f;

    private final Activity mActivity;

    private final int mFocusInDuration;

    private final int mFadeOutDuration;

    public FocusRectanglesAnimation(Activity activity) {
        mActivity = activity;
        mFocusInDuration = activity.getResources().getInteger(
                R.integer.focus_indicator_animation_focusin_duration);
        mFadeOutDuration = activity.getResources().getInteger(
                R.integer.focus_indicator_animation_fadeout_duration);
    }

    public void playAfFocusInAnimationSingle(ImageView view) {
        Animation focusIn = new ScaleAnimation(
                FOCUS_IN_MAGNIFICATION, 1.0f, FOCUS_IN_MAGNIFICATION, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        focusIn.setDuration(mFocusInDuration);
        view.startAnimation(focusIn);
    }

    /**
     * The rectangle stays faded out after the animation until its animation is cleared.
     */
    public void playAfFadeOutAnimationSingle(ImageView view) {
        Animation fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.focus_indicator_fade_out);
        fadeOut.setDuration(mFadeOutDuration);
        view.startAnimation(fadeOut);
    }

    public void cancelAfFocusAnimationSingle(ImageView view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
    }
}
