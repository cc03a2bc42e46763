package com.sonyericsson.cameracommon.capturefeedbackanimation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Makes the animation that tells the user a picture was taken.
 */
public class FeedbackFactory {

    /**
     * The kinds of capture.
     */
    public enum Type {
        SINGLE,
    }

    /**
     * A single capture flashes the view white and fades it out.
     */
    private static final long SINGLE_FLASH_MILLIS = 300;

    private static final float SINGLE_FLASH_ALPHA = 0.8f;

    /**
     * @param type The kind of capture.
     * @return The animation to run on the feedback view.
     */
    static Animation create(Type type) {
        Animation animation;
        switch (type) {
            case SINGLE:
            default:
                animation = new AlphaAnimation(SINGLE_FLASH_ALPHA, 0.0f);
                animation.setDuration(SINGLE_FLASH_MILLIS);
                break;
        }
        return animation;
    }
}
