package com.velnenor.android.addoncamera.selfportrait.retouching.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sonyericsson.cameracommon.rotatableview.RotatableTextViewInLayout;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;

/**
 * View for showing Retouching Mode.
 */
public class RetouchingModeView extends RelativeLayout {

    private static final String TAG = RetouchingModeView.class.getSimpleName();
    private static final float ROTATE_DEGREE = -90f;
    private int mSensorOrientation = Configuration.ORIENTATION_UNDEFINED;
    private RetouchingMode mRetouchingMode;
    private ImageView mIconView;
    protected RotatableTextViewInLayout mTextView;
    protected boolean mHasInvalidResources = false;

    /**
     * Constructor
     *
     * @param context the application context.
     */
    public RetouchingModeView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context the application context.
     * @param attrs the attribute set.
     */
    public RetouchingModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTextView = (RotatableTextViewInLayout) findViewById(R.id.style_label);
        mIconView = (ImageView) findViewById(R.id.style_icon);
        // No mode is bound yet at inflate time, so the icon and text start invisible.
        updateLayout();
    }

    /**
     * Update text view.
     */
    private void updateText() {
        if (mTextView != null) {
            RetouchingMode mode = getMode();

            if (mode == null) {
                mTextView.setVisibility(View.INVISIBLE);
            } else {
                mTextView.setSensorOrientation(mSensorOrientation);
                String styleName = mode.styleName;
                if (!TextUtils.isEmpty(styleName)) {
                    mTextView.setText(styleName);
                    mTextView.setTextSizeOnLandscape(getResources().getDimensionPixelSize(
                                    R.dimen.retouching_mode_selector_text_width_landscape),
                            getResources().getDimensionPixelSize(
                                    R.dimen.retouching_mode_selector_text_height_landscape));
                    mTextView.setTextSizeOnPortrait(
                            getResources().getDimensionPixelSize(
                                    R.dimen.retouching_mode_selector_text_width_portrait),
                            getResources().getDimensionPixelSize(
                                    R.dimen.retouching_mode_selector_text_height_portrait));
                    mTextView.updateLayout();
                    mTextView.setVisibility(View.VISIBLE);
                    setContentDescription(styleName);
                } else {
                    mTextView.setVisibility(View.INVISIBLE);
                    setContentDescription(null);
                }
            }
        }
    }

    /**
     * Update icon view.
     */
    private void updateIcon() {
        if (mIconView != null) {
            if (mRetouchingMode == null) {
                mIconView.setVisibility(View.INVISIBLE);
            } else {
                Drawable icon = getIconDrawable();
                if (icon != null) {
                    mIconView.setImageDrawable(icon);
                    mIconView.setVisibility(View.VISIBLE);
                } else {
                    mIconView.setVisibility(View.INVISIBLE);
                }

                String description = null;
                String styleName = mRetouchingMode.styleName;
                if (!TextUtils.isEmpty(styleName)) {
                    description = getResources().getString(
                            R.string.cam_strings_accessibility_retouching_mode_txt);
                    description += " " + styleName;
                }
                setContentDescription(description);
            }
        }
    }

    /**
     * Get the Drawable to show as icon of style.
     * @return the icon Drawable
     */
    protected Drawable getIconDrawable() {
        // Only ORIENTATION_PORTRAIT uses the portrait icon; landscape and undefined both use the
        // landscape icon.
        return mRetouchingMode == null ? null : mSensorOrientation
                == Configuration.ORIENTATION_PORTRAIT
                ? mRetouchingMode.portraitIcon
                : mRetouchingMode.landscapeIcon;
    }

    /**
     * Set the corresponding retouching mode to this view.
     * <p>Refer to {@link RetouchingMode} for more details.</p>
     * @param mode the retouching mode
     */
    public void setMode(RetouchingMode mode) {
        mRetouchingMode = mode;
        updateLayout();
    }

    /**
     * Get the retouching mode bound to this view.
     * <p>Refer to {@link RetouchingMode} for more details.</p>
     * @return the retouching mode
     */
    public RetouchingMode getMode() {
        return mRetouchingMode;
    }

    /**
     * Update layout.
     */
    void updateLayout() {
        // Any runtime exception while updating the icon or text marks the resources invalid, and
        // the scroller then hides the item. A successful pass clears the flag again.
        try {
            updateIcon();
            // Text is updated after the icon, so for a non-empty style name the bare name from
            // updateText replaces the icon's prefixed content description.
            updateText();
            mHasInvalidResources = false;
        } catch (Resources.NotFoundException e) {
            mHasInvalidResources = true;
        } catch (RuntimeException e) {
            mHasInvalidResources = true;
        }

        // On failure both parts are hidden, even if one of them was updated.
        if (mHasInvalidResources) {
            if (mIconView != null) {
                mIconView.setVisibility(View.INVISIBLE);
            }
            if (mTextView != null) {
                mTextView.setVisibility(View.INVISIBLE);
            }
        }

        requestLayout();
        invalidate();
    }

    /**
     * Set the enabled state of this view.
     * @param enabled true to enable view, false to disable it
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mTextView != null) {
            mTextView.setEnabled(enabled);
        }

        updateLayout();
    }

    /**
     * Update Sensor orientation.
     * @param orientation Screen orientation.
     */
    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
        // The icon choice depends on orientation, so a full update follows.
        updateLayout();
    }

    /**
     * Check if this view is lack of at least one resource required.
     * @return true if lack of resources, otherwise false.
     */
    public boolean hasInvalidResources() {
        return mHasInvalidResources;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        // DOWN, UP, CANCEL and a MOVE that leaves the view are always reported as consumed,
        // whatever super returned.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            ret = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // Raw event coordinates are tested against the global visible rectangle. Leaving it
            // clears the pressed state.
            if (!contains((int) event.getRawX(), (int) event.getRawY())) {
                setPressed(false);
                ret = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            ret = true;
            break;
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            ret = true;
            break;
        default:
            break;
        }
        updateLayout();
        return ret;
    }

    /**
     * Check if the position is contained in the view.
     * @param x X screen coordinate of the point to test
     * @param y Y screen coordinate of the point to test
     * @return true if the point is contained in the view, false otherwise
     */
    private boolean contains(int x, int y) {
        Rect r = new Rect();
        getGlobalVisibleRect(r);
        return r.contains(x, y);
    }
}
