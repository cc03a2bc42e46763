/*
 * Builds a button from two stacked ImageViews, a fixed background and a centred icon chosen by
 * resource id, and tints the icon while it is pressed. setup installs the touch listener and
 * creates both views, so it must run before the button is used. Each call to setup adds another
 * background and icon as children. When the sensor orientation is portrait, the children are drawn
 * rotated a quarter turn. Resource failures during a layout refresh hide both images instead of
 * propagating.
 */
package com.velnenor.android.addoncamera.selfportrait.retouching.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sonyericsson.cameracommon.utility.ViewUtility;
import com.velnenor.android.addoncamera.selfportrait.R;

/**
 * Class that implements the Retouching Mode button.
 */
public class RetouchingModeButton extends RelativeLayout implements View.OnTouchListener {

    private static final String TAG = RetouchingModeButton.class.getSimpleName();

    /**
     * A negative angle turns the canvas counter-clockwise. The rotation is applied only in
     * portrait.
     */
    private static final float ROTATE_DEGREE = -90F;

    private ImageView mBackgroundView;

    protected boolean mHasInvalidResources;

    private ImageView mIconView;

    private int mSensorOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * This is the multiply colour of a LightingColorFilter with an add of 0. While pressed, each
     * RGB channel of the icon is scaled by the matching channel of this colour divided by 255.
     */
    private final static int PRESSED_COLOR_FILTER = 0xff63C9FF;

    public RetouchingModeButton(Context context) {
        this(context, null);
    }

    public RetouchingModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(int id) {
        setVisibility(VISIBLE);
        setClickable(true);
        // The button is not focusable, so it takes no key focus, while setClickable still lets
        // taps register as clicks.
        setFocusable(false);
        setOnTouchListener(this);

        mBackgroundView = createBackground();
        mIconView = createIcon(id);

        mHasInvalidResources = false;
        updateLayout();
    }

    private ImageView createBackground() {
        ImageView background = new ImageView(getContext());
        background.setImageResource(R.drawable.cam_change_style_indicate_bg_icon);
        background.setClickable(false);
        background.setFocusable(false);
        background.setFocusableInTouchMode(false);
        addView(background);

        // addView assigns the LayoutParams, so they can only be adjusted after that call.
        background.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        background.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        return background;
    }

    private ImageView createIcon(int id) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(id);
        icon.setClickable(false);
        icon.setFocusable(false);
        icon.setFocusableInTouchMode(false);
        addView(icon);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The two centre rules place the icon in the middle of the button. The background was
        // added first, so it is drawn beneath the icon.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return icon;
    }

    private void updateBackground() {
        if (mBackgroundView != null) {
            mBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    private void updateIcon() {
        if (mIconView != null) {
            mIconView.setVisibility(View.VISIBLE);

            String desc = getResources().getString(
                    R.string.cam_strings_accessibility_retouching_mode_selector_button_txt);
            setContentDescription(desc);
        }
    }

    /**
     * Any RuntimeException, including a missing resource, hides both images instead of crashing,
     * and mHasInvalidResources records that state.
     */
    private void updateLayout() {
        try {
            updateBackground();
            updateIcon();
            mHasInvalidResources = false;
        } catch (Resources.NotFoundException e) {
            mHasInvalidResources = true;
        } catch (RuntimeException e) {
            mHasInvalidResources = true;
        }

        if (mHasInvalidResources) {
            if (mIconView != null) {
                mIconView.setVisibility(View.INVISIBLE);
            }
            if (mBackgroundView != null) {
                mBackgroundView.setVisibility(View.INVISIBLE);
            }
        }

        // A relayout and redraw are requested on every call, so a changed sensor orientation takes
        // effect in the next dispatchDraw.
        requestLayout();
        invalidate();
    }

    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        updateLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rotation pivots about the centre; for example, a 100x40 button turns around (50,
        // 20). Only the drawing of the children rotates; the view bounds and touch area stay
        // unrotated.
        if (mSensorOrientation == Configuration.ORIENTATION_PORTRAIT) {
            float rotateX = getWidth() / 2F;
            float rotateY = getHeight() / 2F;
            canvas.rotate(ROTATE_DEGREE, rotateX, rotateY);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mIconView.setColorFilter(new LightingColorFilter(PRESSED_COLOR_FILTER, 0));
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mIconView.clearColorFilter();
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging outside the view drops the tint. Dragging back inside does not restore it
            // until the next ACTION_DOWN.
            if (!ViewUtility.hitTest(v, event)) {
                mIconView.clearColorFilter();
            }
            break;
        }
        // Returning false lets the view's own onTouchEvent still run, so click handling works
        // alongside the tint.
        mIconView.invalidate();
        /* Do not consume the input. */
        return false;
    }
}
