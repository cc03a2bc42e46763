package com.velnenor.android.addoncamera.selfportrait.retouching.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.viewfinder.LayoutDependencyResolver;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngineHandler;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;
import com.velnenor.android.addoncamera.selfportrait.view.LayoutAsyncInflater;
import com.velnenor.android.addoncamera.selfportrait.view.SelfPortraitWindow;

import java.util.List;
import java.util.Map;

/**
 * The Scroll View for Retouching Mode Selector.
 * <p>This is constructed with LayoutInflater via XML layout definition file.</p>
 */
public class RetouchingModeScrollerView extends FrameLayout {

    /**
     * The controller also uses OPEN_ANIMATION_DURATION to delay showing its back button until the
     * slide-in ends, so changing it shifts that timing too.
     */
    static final int OPEN_ANIMATION_DURATION = 250;
    static final int CLOSE_ANIMATION_DURATION = 250;
    private static final String TAG = RetouchingModeScrollerView.class.getSimpleName();

    private ScrollView mScrollView;
    private LinearLayout mContentsLayout;
    private View[] mItemViews = null;
    private RetouchingMode mSelectedRetouchingMode = null;
    private SelfPortraitActivity mCameraActivity;
    private boolean mIsOpened = false;
    /**
     * This starts as a no-op so that item clicks before setOnModeSelectListener never reach a null
     * listener.
     */
    private OnModeSelectListener mOnModeSelectListener = new OnModeSelectListener() {
        @Override
        public void onModeSelect(RetouchingMode mode) {
            // do nothing.
        }
    };

    /**
     * Default Constructor.
     * @param context the application context.
     * @param attrs the attribute set.
     */
    public RetouchingModeScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScrollView = (ScrollView) findViewById(R.id.retouching_mode_scrollview);
        mContentsLayout = (LinearLayout) findViewById(R.id.retouching_mode_contents);
        // Padding starts at zero; updateLayout sets the right padding to the navigation bar height
        // on each open.
        setPadding(0, 0, 0, 0);
    }

    /**
     * Returns if this is opened. When a closing animation is in progress,
     * this method returns false.
     * @return true if this is opened, otherwise false.
     */
    public boolean isOpened() {
        return mIsOpened;
    }

    /**
     * Set callback invoked when one of the list item is selected.
     * @param listener the instance to be registered.
     */
    public void setOnModeSelectListener(OnModeSelectListener listener) {
        mOnModeSelectListener = listener;
    }

    /**
     * Update the screen orientation.
     * @param orientation the current orientation.
     */
    public void setSensorOrientation(int orientation) {
        // setCameraActivity must have been called first, as mCameraActivity is used here without a
        // check.
        RetouchingEngineHandler handler = mCameraActivity.getRetouchingEngineHandler();

        if (handler != null) {
            // The offered modes depend on orientation, so the list is rebuilt and the selection
            // re-highlighted with a forced scroll.
            List<RetouchingMode> list = handler.getOptions(orientation);
            update(list, true);
        }

        // Orientation is pushed to every item after the rebuild, so views appended by update also
        // get it.
        for (int i = 0; i < mContentsLayout.getChildCount(); i++) {
            if (mContentsLayout.getChildAt(i) instanceof RetouchingModeView) {
                RetouchingModeView modeView = (RetouchingModeView) mContentsLayout.getChildAt(i);
                modeView.setSensorOrientation(orientation);
            }
        }
    }

    /**
     * Show this view with animation.
     */
    public void open() {
        // The flag is set first, so isOpened reports true during the whole slide-in.
        mIsOpened = true;
        // Any running close animation is cleared before the view is made visible and the slide-in
        // starts.
        stopAnimation();
        updateLayout();
        updateSelected(true);
        setVisibility(View.VISIBLE);
        startAnimation(createOpenAnimation());
        postInvalidate();
    }

    /**
     * Hide this view with animation.
     * @param doAnimation if true, then display close animation.
     *                    otherwise, close this view without animation.
     */
    public void close(boolean doAnimation) {
        // mIsOpened set false at first, so this view is reported closed during close animation.
        mIsOpened = false;
        stopAnimation();
        if (doAnimation) {
            // Only a visible view is animated out. Visibility becomes INVISIBLE only in the close
            // animation's end listener.
            if (getVisibility() == View.VISIBLE) {
                startAnimation(createCloseAnimation());
                postInvalidate();
            }
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update mode list. All existing items are replaced with given list items.
     * <p>Note: must be called in UI thread</p>
     *
     * @param modeList the mode list containing new items.
     * @param isUpdateSelectItem whether update selected item.
     */
    public void update(List<RetouchingMode> modeList, boolean isUpdateSelectItem) {
        updateList(modeList);
        updateSelected(isUpdateSelectItem);
    }

    /**
     * Mark the given mode as selected.
     * @param mode New mode to select.
     */
    public void select(RetouchingMode mode) {
        mSelectedRetouchingMode = mode;
        updateSelected(false);
    }

    /**
     * Update layout margin etc.
     */
    private void updateLayout() {
        setPadding(0, 0, LayoutDependencyResolver.getNavigationBarHeight(getContext()), 0);
    }

    /**
     * Set style array to display them in the list
     * @param modeList the mode list
     */
    private void updateList(List<RetouchingMode> modeList) {
        // Existing child views are reused. Extras are removed from the front and missing ones are
        // appended. For example, 5 children and 3 modes give diff 2, so the first two are removed;
        // 3 children and 5 modes append two views.
        int diff = mContentsLayout.getChildCount() - modeList.size();
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                mContentsLayout.removeViewAt(0);
            }
        } else if (diff < 0) {
            for (int i = 0; i < -diff; i++) {
                mContentsLayout.addView(createModeView(i));
            }
        }
        // Child i is bound to modeList.get(i); after the size adjustment both counts match.
        for (int i = 0; i < mContentsLayout.getChildCount(); i++) {
            View v = mContentsLayout.getChildAt(i);
            if (v instanceof RetouchingModeView) {
                RetouchingModeView modeView = (RetouchingModeView) v;
                modeView.setMode(modeList.get(i));
                boolean invalid = modeView.hasInvalidResources();
                // Views whose resources could not be loaded are hidden.
                if (invalid) {
                    CameraLogger.e(TAG, "hasInvalidResources(): [mode name = "
                            + modeList.get(i).styleName + "]");
                }
                // Items with unloadable resources are GONE, so they take no space in the list.
                modeView.setVisibility(invalid ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Highlights selected mode view and scroll if needed to make it visible.
     *
     * @param forceScroll If true, scrolls to the top, then to the position of the selected view.
     */
    private void updateSelected(boolean forceScroll) {
        // If several children share the selected styleId, the last one is used for scrolling.
        RetouchingModeView selected = null;
        for (int i = 0; i < mContentsLayout.getChildCount(); i++) {
            View v = mContentsLayout.getChildAt(i);
            if (v instanceof RetouchingModeView) {
                RetouchingModeView modeView = (RetouchingModeView) v;
                if (isSelected(modeView.getMode())) {
                    modeView.setSelected(true);
                    selected = modeView;
                } else {
                    modeView.setSelected(false);
                }
            }
        }

        if (forceScroll) {
            // This resets to the top, then scrolls just far enough to bring the selected item's
            // bottom to the viewport bottom. For example, a viewport height of 600 and an item
            // bottom of 850 give scrollTo(0, 250). Items inside the first screen leave the scroll
            // at 0.
            mScrollView.scrollTo(0, 0);
            if (selected != null) {
                int range = mScrollView.getHeight();
                int bottom = selected.getBottom();

                if (bottom > range) {
                    int distance = bottom - range;
                    mScrollView.scrollTo(0, distance);
                }
            }
        }
    }

    /**
     * Check if the item is the mode being selected.
     * @param mode the item to check.
     * @return if the item is the mode being selected.
     */
    private boolean isSelected(RetouchingMode mode) {
        // Modes match by styleId, not identity, so a different RetouchingMode object with the same
        // styleId still counts as selected.
        return mSelectedRetouchingMode != null
                && mode != null
                && mSelectedRetouchingMode.styleId == mode.styleId;
    }

    /**
     * Set Camera Activity
     *
     * @param activity the running Camera Activity
     */
    public void setCameraActivity(SelfPortraitActivity activity) {
        mCameraActivity = activity;

        // Pre-inflated item views come from the viewfinder's async inflate map. When the map is
        // null, mItemViews stays null and items are inflated on demand.
        SelfPortraitWindow viewfinder = mCameraActivity.getViewFinder();
        Map<LayoutAsyncInflater.InflateItem, Object> map = viewfinder.getInflateMap();

        if (map != null) {
            mItemViews = (View[]) map.get(LayoutAsyncInflater.InflateItem.RETOUCHING_MODE_SELECTOR_ITEMS);
        }
    }

    /**
     * Get mode view bind to the given position.
     * <p>This can return pre-inflated view if the corresponding view is found from view finder.</p>
     * @param i position
     * @return the mode view bind to the position
     */
    private RetouchingModeView createModeView(int i) {
        RetouchingModeView modeView;
        int max = mCameraActivity.getRetouchingEngineHandler().getNbrOfSupportedModes();

        // A position above the supported-mode count is logged and gets no view.
        if (i > max) {
            CameraLogger.e(TAG, "request to create mode view for position[" + i
                    + "], out of bound: max = " + max);
            modeView = null;
        } else {
            modeView = null;

            // The pre-inflated view at the same index is preferred. Inflation is the fallback when
            // the array is missing, too short or holds null there, or its view is already listed.
            if (mItemViews != null && i < mItemViews.length) {
                modeView = (RetouchingModeView) mItemViews[i];
            }
            if (modeView == null || modeView.getParent() != null) {
                modeView = (RetouchingModeView) ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.retouching_mode, null);
            }
            // The mode is read at click time, so a reused view reports whatever setMode bound
            // last.
            modeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof RetouchingModeView) {
                        RetouchingMode mode = ((RetouchingModeView) v).getMode();
                        mOnModeSelectListener.onModeSelect(mode);
                    }
                }
            });
        }

        return modeView;
    }

    /**
     * Create animation object which is used to display this view.
     * @return Animation for open
     */
    private Animation createOpenAnimation() {
        // The view slides in from one full width to the right to its resting position.
        Animation anim = new TranslateAnimation(getWidth(), 0, 0, 0);
        anim.setDuration(OPEN_ANIMATION_DURATION);
        anim.setInterpolator(createInterpolator());
        return anim;
    }

    /**
     * Create animation object which is used to hide this view.
     * @return Animation for close
     */
    private Animation createCloseAnimation() {
        // The view slides out by its own width to the right and stays visible until the end
        // listener hides it.
        Animation anim = new TranslateAnimation(0, getWidth(), 0, 0);
        anim.setDuration(CLOSE_ANIMATION_DURATION);
        anim.setInterpolator(createInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });
        return anim;
    }

    /**
     * Stop any animation in progress.
     */
    private void stopAnimation() {
        Animation anim = getAnimation();
        if (anim != null) {
            // Only a running animation is cancelled, but the reference is cleared either way so a
            // finished animation is not left attached.
            if (anim.hasStarted() && !anim.hasEnded()) {
                anim.cancel();
            }
            setAnimation(null);
        }
    }

    /**
     * Create an interpolator object which is used for animation.
     * @return Interpolator object
     */
    private Interpolator createInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }

    /**
     * Interface definition for a callback to be invoked when one of
     * the list item is selected.
     */
    interface OnModeSelectListener {

        /**
         * Called when one of the list item is selected.
         * @param mode the item being selected.
         *             If null, it means "Cancel" i.e. "closeDialog() called".
         */
        void onModeSelect(RetouchingMode mode);
    }
}
