package com.sonyericsson.cameracommon.viewfinder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.activity.BaseActivity.LayoutOrientation;
import com.sonyericsson.cameracommon.activity.LayoutOrientationChangedListener;
import com.sonyericsson.cameracommon.mediasaving.location.LocationAcquiredListener;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.LayoutUtility;
import com.sonyericsson.cameracommon.utility.ProductConfig;
import com.sonyericsson.cameracommon.viewfinder.capturingmode.CapturingModeButtonAttributes;

/**
 * The view finder of a camera activity: the preview surface with the head-up display over it.
 * <p>
 * A subclass calls {@link #setup(View)} with its preview surface, builds the head-up display with
 * {@link #requestSetupHeadUpDisplay()} and switches the widgets shown with
 * {@link #changeLayoutTo(LayoutPattern)}. Tapping the capturing-mode button opens the
 * capturing-mode selector, which offers the current mode and leaving it.
 */
public abstract class ViewFinder implements LayoutOrientationChangedListener,
        LocationAcquiredListener {

    private static final String TAG = ViewFinder.class.getSimpleName();

    private static final int SELECTOR_BACKGROUND_COLOR = 0xCC000000;

    private static final int SELECTOR_TEXT_COLOR = 0xFFFFFFFF;

    private final BaseActivity mActivity;

    private final LayoutPatternApplier mApplier;

    private final BaseViewFinderLayout mLayout;

    /**
     * The last pattern asked for; applied when the head-up display is built.
     */
    private LayoutPattern mCurrentPattern = null;

    private boolean mIsLocationAcquired = false;

    private LinearLayout mCapturingModeSelector = null;

    private TextView mCurrentModeItem = null;

    private boolean mIsCapturingModeSelectorOpened = false;

    /**
     * @param activity The camera activity.
     * @param applier Shows the widgets of each layout pattern.
     */
    public ViewFinder(BaseActivity activity, LayoutPatternApplier applier) {
        mActivity = activity;
        mApplier = applier;
        mLayout = new BaseViewFinderLayout(activity);
        boolean oneshot = MediaStore.ACTION_IMAGE_CAPTURE.equals(
                activity.getIntent().getAction());
        mApplier.setup(mLayout, oneshot);
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    public BaseViewFinderLayout getBaseLayout() {
        return mLayout;
    }

    /**
     * Makes the view finder the activity's content, with the surface showing the preview.
     *
     * @param surface The preview surface view; its parent is a FrameLayout.
     */
    public void setup(View surface) {
        int gravity = isPreviewAlignLeft(mActivity) ? Gravity.LEFT | Gravity.BOTTOM
                : Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mLayout.setPreview(surface, gravity);
    }

    /**
     * The preview is aligned left on phones and centred horizontally on tablets.
     */
    protected boolean isPreviewAlignLeft(Context context) {
        return !ProductConfig.isTablet(context);
    }

    /**
     * Keeps accessibility services from announcing the view finder's root.
     */
    public void disableAccessibilityTalkBack() {
        mLayout.getRootView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public boolean isHeadUpDisplayReady() {
        return mLayout.isHeadUpDisplayReady();
    }

    /**
     * Builds the head-up display, if it is not built yet, and shows the last pattern asked for.
     */
    public void requestSetupHeadUpDisplay() {
        if (mLayout.isHeadUpDisplayReady()) {
            return;
        }
        mLayout.setupHeadUpDisplay();
        mLayout.getCapturingModeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCapturingModeSelector();
            }
        });
        mLayout.getGeoTagIndicator().setIndicated(mIsLocationAcquired);
        if (mCurrentPattern != null) {
            mApplier.apply(mCurrentPattern);
        }
    }

    /**
     * Shows the widgets of the pattern. Before the head-up display exists, the pattern is only
     * remembered.
     */
    public void changeLayoutTo(LayoutPattern pattern) {
        mCurrentPattern = pattern;
        if (mLayout.isHeadUpDisplayReady()) {
            mApplier.apply(pattern);
        }
    }

    public void requestToDimSystemUi() {
        LayoutUtility.requestToDimSystemUi(mLayout.getRootView());
    }

    public void requestToRecoverSystemUi() {
        LayoutUtility.requestToRecoverSystemUi(mLayout.getRootView());
    }

    /**
     * The on-screen rect of a preview of that size; it agrees with
     * {@link LayoutDependencyResolver#getSurfaceRect(Context, float)}.
     */
    public Rect computePreviewRect(Activity activity, int width, int height) {
        return LayoutDependencyResolver.getSurfaceRect(activity, (float) width / height);
    }

    /**
     * The base does not turn the widgets on its own: a subclass passes the orientation it accepts
     * to {@link #setOrientation(int)}.
     */
    @Override
    public void onLayoutOrientationChanged(LayoutOrientation orientation) {
        CameraLogger.d(TAG, "onLayoutOrientationChanged: " + orientation);
    }

    /**
     * @param orientation 1 for portrait, 2 for landscape.
     */
    protected void setOrientation(int orientation) {
        mLayout.setOrientation(orientation);
    }

    public void resume() {
        if (mLayout.isHeadUpDisplayReady()) {
            mLayout.getContentsViewController().reload();
            mLayout.getZoomBar().hide();
        }
    }

    /**
     * Stops loading the contents view, hides the zoom bar and closes the capturing-mode selector
     * without calling {@link #onCloseCapturingModeSelector()}.
     */
    public void pause() {
        if (mLayout.isHeadUpDisplayReady()) {
            mLayout.getContentsViewController().pause();
            mLayout.getZoomBar().hide();
        }
        if (mIsCapturingModeSelectorOpened) {
            mCapturingModeSelector.setVisibility(View.GONE);
            mIsCapturingModeSelectorOpened = false;
        }
    }

    /**
     * Moves the zoom bar to the step and shows it.
     */
    public void onZoomChanged(int step, int maxStep) {
        if (mLayout.isHeadUpDisplayReady()) {
            mLayout.getZoomBar().updateZoomPosition(step, maxStep);
            mLayout.getZoomBar().show();
        }
    }

    /**
     * A picture was taken: the capture button is released.
     */
    public void onShutterDone() {
        releaseCaptureButton();
    }

    /**
     * The press of the capture button ended without a picture: the button is released.
     */
    public void onCaptureDone() {
        releaseCaptureButton();
    }

    private void releaseCaptureButton() {
        if (mLayout.isHeadUpDisplayReady()) {
            mLayout.getOnScreenButtonGroup().releaseTouch();
        }
    }

    @Override
    public void onAcquired(boolean isGps, boolean isNetwork) {
        setLocationAcquired(isGps || isNetwork);
    }

    @Override
    public void onLost() {
        setLocationAcquired(false);
    }

    private void setLocationAcquired(boolean acquired) {
        mIsLocationAcquired = acquired;
        if (mLayout.isHeadUpDisplayReady()) {
            mLayout.getGeoTagIndicator().setIndicated(acquired);
        }
    }

    /**
     * Builds the capturing-mode selector, once the head-up display exists.
     */
    public void setupCapturingModeSelector() {
        if (mCapturingModeSelector != null || !mLayout.isHeadUpDisplayReady()) {
            return;
        }
        LinearLayout selector = new LinearLayout(mActivity);
        selector.setOrientation(LinearLayout.VERTICAL);
        selector.setBackgroundColor(SELECTOR_BACKGROUND_COLOR);
        selector.addView(createSelectorItem(R.string.cam_strings_capturing_mode_title_txt, null));
        mCurrentModeItem = createSelectorItem(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCapturingModeSelector();
            }
        });
        selector.addView(mCurrentModeItem);
        selector.addView(createSelectorItem(R.string.cam_strings_capturing_mode_normal_short_txt,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onModeFinish();
                    }
                }));
        selector.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM);
        params.rightMargin = mActivity.getResources().getDimensionPixelSize(
                R.dimen.right_container_width);
        mLayout.getLazyInflatedUiComponentContainer().addView(selector, params);
        mCapturingModeSelector = selector;
    }

    private TextView createSelectorItem(int textId, View.OnClickListener listener) {
        TextView item = new TextView(mActivity);
        int padding = mActivity.getResources().getDimensionPixelSize(
                R.dimen.balloon_tips_text_margin);
        item.setPadding(padding, padding, padding, padding);
        item.setTextColor(SELECTOR_TEXT_COLOR);
        item.setCompoundDrawablePadding(padding);
        if (textId != 0) {
            item.setText(textId);
        }
        item.setOnClickListener(listener);
        return item;
    }

    private void openCapturingModeSelector() {
        if (mIsCapturingModeSelectorOpened) {
            return;
        }
        setupCapturingModeSelector();
        CapturingModeButtonAttributes mode =
                mLayout.getCapturingModeButton().getCurrentCapturingMode();
        if (mode != null) {
            mCurrentModeItem.setText(mode.getTextId());
            mCurrentModeItem.setCompoundDrawablesWithIntrinsicBounds(mode.getIconId(), 0, 0, 0);
        }
        mCapturingModeSelector.setVisibility(View.VISIBLE);
        mIsCapturingModeSelectorOpened = true;
        onOpenCapturingModeSelector();
    }

    public boolean isCapturingModeSelectorOpened() {
        return mIsCapturingModeSelectorOpened;
    }

    /**
     * Closes the capturing-mode selector, if it is open.
     */
    public void closeCapturingModeSelector() {
        if (!mIsCapturingModeSelectorOpened) {
            return;
        }
        mCapturingModeSelector.setVisibility(View.GONE);
        mIsCapturingModeSelectorOpened = false;
        onCloseCapturingModeSelector();
    }

    /**
     * Called after the capturing-mode selector opened.
     */
    protected void onOpenCapturingModeSelector() {
    }

    /**
     * Called after the capturing-mode selector closed.
     */
    protected void onCloseCapturingModeSelector() {
    }

    /**
     * Leaving the mode was picked in the capturing-mode selector: the selector closes and the
     * activity finishes.
     */
    public void onModeFinish() {
        closeCapturingModeSelector();
        mActivity.finish();
    }
}
