package com.velnenor.android.addoncamera.selfportrait.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.utility.RotationUtil;
import com.velnenor.android.addoncamera.selfportrait.R;

/**
 * Icons over the view finder that tell which capture settings are in force: the self-timer and
 * smile capture. Each icon is upright for the way the device is held.
 */
public class Indicators extends FrameLayout {
    private static final String TAG = Indicators.class.getSimpleName();

    private ImageView mSelfTimerIcon;

    private ImageView mSmileCaptureIcon;

    public Indicators(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSelfTimerIcon = (ImageView) findViewById(R.id.camera_selftimer);
        mSmileCaptureIcon = (ImageView) findViewById(R.id.smilecapture);
    }

    /**
     * @param orientation 1 when the device is held in portrait, 2 in landscape.
     */
    public void setSensorOrientation(int orientation) {
        float angle = RotationUtil.getAngle(orientation);
        mSelfTimerIcon.setRotation(angle);
        mSmileCaptureIcon.setRotation(angle);
    }

    /**
     * Drops the icons' images.
     */
    public void release() {
        mSelfTimerIcon.setImageDrawable(null);
        mSmileCaptureIcon.setImageDrawable(null);
    }

    /**
     * Hides the self-timer icon while the timer counts down; the idle view shows it again.
     */
    public void hideSelfTimerIndicator() {
        mSelfTimerIcon.setVisibility(View.GONE);
    }

    /**
     * @param on true while a self-timer is set.
     * @param iconId the icon of the set delay; -1 (no icon) hides it as off does.
     */
    public void onCameraSelftimerSettingsChanged(boolean on, int iconId) {
        update(mSelfTimerIcon, on, iconId);
    }

    /**
     * @param on true while smile capture is on.
     * @param iconId the icon of the smile level; -1 (no icon) hides it as off does.
     */
    public void onPhotoSmileCaptureSettingsChanged(boolean on, int iconId) {
        update(mSmileCaptureIcon, on, iconId);
    }

    private static void update(ImageView icon, boolean on, int iconId) {
        if (on && iconId > 0) {
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.GONE);
        }
    }
}
