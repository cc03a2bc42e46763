package com.sonyericsson.cameracommon.rotatableview;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.utility.RotationUtil;

/**
 * A short message shown over the activity's window, upright for the way the device is held, that
 * fades out by itself. Its layer covers the window, so the turned text is never clipped.
 */
public class RotatableToast {

    /**
     * Where the message stands, as the user sees the screen.
     */
    public enum ToastPosition {
        TOP,
        CENTER,
        BOTTOM
    }

    private final Activity mActivity;
    private final FrameLayout mLayer;
    private final TextView mText;

    public RotatableToast(Activity activity) {
        mActivity = activity;
        mLayer = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.rotatable_toast, null);
        mText = (TextView) mLayer.findViewById(R.id.rotatable_toast_text);
    }

    /**
     * Shows a message, replacing the one on screen.
     *
     * @param message the text.
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     * @param position where the message stands.
     * @param orientation 1 when the device is held in portrait, 2 in landscape.
     */
    public void show(CharSequence message, int duration, ToastPosition position, int orientation) {
        // Setting the content view again removes the layer; it comes back on the next message.
        if (mLayer.getParent() == null) {
            mActivity.addContentView(mLayer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mLayer.bringToFront();

        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        mText.setText(message);
        mText.setMaxWidth(mActivity.getResources().getDimensionPixelSize(isPortrait
                ? R.dimen.rotatable_toast_max_width_for_port
                : R.dimen.rotatable_toast_max_width_for_land));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mText.getLayoutParams();
        params.gravity = getGravity(position, isPortrait);
        mText.setLayoutParams(params);
        mText.setRotation(RotationUtil.getAngle(orientation));

        Animation animation = AnimationUtils.loadAnimation(mActivity,
                duration == Toast.LENGTH_LONG
                        ? R.anim.rotatable_toast_anime_long
                        : R.anim.rotatable_toast_anime_short);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // A newer message has started its own animation; only the last one hides.
                if (mText.getAnimation() == a) {
                    mText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        mText.setVisibility(View.VISIBLE);
        mText.startAnimation(animation);
    }

    /**
     * The text turns a quarter to the left in portrait, so the user's top is the window's left.
     */
    private static int getGravity(ToastPosition position, boolean isPortrait) {
        switch (position) {
            case TOP:
                return isPortrait ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                        : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case BOTTOM:
                return isPortrait ? Gravity.RIGHT | Gravity.CENTER_VERTICAL
                        : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case CENTER:
            default:
                return Gravity.CENTER;
        }
    }
}
