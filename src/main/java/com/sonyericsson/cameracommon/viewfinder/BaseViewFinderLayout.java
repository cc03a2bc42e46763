package com.sonyericsson.cameracommon.viewfinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.contentsview.ContentsViewController;
import com.sonyericsson.cameracommon.utility.RotationUtil;
import com.sonyericsson.cameracommon.viewfinder.balloontips.BalloonTips;
import com.sonyericsson.cameracommon.viewfinder.capturingmode.CapturingModeButton;
import com.sonyericsson.cameracommon.viewfinder.indicator.Indicator;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButtonGroup;
import com.sonyericsson.cameracommon.zoombar.Zoombar;

/**
 * The views of the view finder.
 * <p>
 * The root (preview_container_layout) holds the preview surface and the preview overlays from the
 * start. The head-up display (viewfinder_layout: indicators, left and right items, capture button,
 * contents view, zoom bar, balloon tips and the containers of lazily inflated components) is
 * added over them by {@link #setupHeadUpDisplay()}; until then its getters return null and its
 * show and hide methods do nothing.
 */
public class BaseViewFinderLayout {

    private static final int LANDSCAPE = 2;

    private final BaseActivity mActivity;

    private final ViewGroup mRootView;

    private final FrameLayout mPreviewContainer;

    private final FrameLayout mPreviewOverlayContainer;

    private View mHeadUpDisplay;

    private ViewGroup mTopIndicatorContainer;

    private ViewGroup mBottomIndicatorContainer;

    private View mTopRightIndicatorContainer;

    private View mLeftContainer;

    private View mDummySystemBar;

    private ViewGroup mLazyInflatedUiComponentContainer;

    private ViewGroup mLazyInflatedUiComponentContainerFullScreen;

    private View mContentsContainer;

    private OnScreenButtonGroup mOnScreenButtonGroup;

    private CapturingModeButton mCapturingModeButton;

    private Zoombar mZoomBar;

    private BalloonTips mBalloonTips;

    private ContentsViewController mContentsViewController;

    private Indicator mGeoTagIndicator;

    private Indicator mLowMemoryIndicator;

    private int mOrientation = LANDSCAPE;

    BaseViewFinderLayout(BaseActivity activity) {
        mActivity = activity;
        mRootView = (ViewGroup) LayoutInflater.from(activity).inflate(
                R.layout.preview_container_layout, null);
        mPreviewContainer = (FrameLayout) mRootView.findViewById(R.id.preview_container);
        mPreviewOverlayContainer =
                (FrameLayout) mRootView.findViewById(R.id.preview_overlay_container);
    }

    /**
     * Puts the preview surface in place and makes the root the activity's content.
     *
     * @param surface The preview surface view.
     * @param gravity Where the surface sits once it is sized to the preview.
     */
    void setPreview(View surface, int gravity) {
        if (surface.getParent() == null) {
            mPreviewContainer.addView(surface, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    gravity));
        }
        mActivity.setContentView(mRootView);
    }

    /**
     * Adds the head-up display over the preview, once.
     */
    void setupHeadUpDisplay() {
        if (mHeadUpDisplay != null) {
            return;
        }
        View hud = LayoutInflater.from(mActivity).inflate(R.layout.viewfinder_layout, mRootView,
                false);
        mRootView.addView(hud);
        mTopIndicatorContainer = (ViewGroup) hud.findViewById(R.id.top_indicators_container);
        mBottomIndicatorContainer =
                (ViewGroup) hud.findViewById(R.id.bottom_indicators_container);
        mTopRightIndicatorContainer = hud.findViewById(R.id.top_right_indicators_container);
        mLeftContainer = hud.findViewById(R.id.left_container);
        mDummySystemBar = hud.findViewById(R.id.dummy_system_bar);
        mLazyInflatedUiComponentContainer =
                (ViewGroup) hud.findViewById(R.id.lazy_inflated_ui_component_container);
        mLazyInflatedUiComponentContainerFullScreen = (ViewGroup) hud.findViewById(
                R.id.lazy_inflated_ui_component_container_fullscreen);
        mContentsContainer = hud.findViewById(R.id.contents_container);
        mOnScreenButtonGroup = (OnScreenButtonGroup) hud.findViewById(R.id.capture_button_group);
        mCapturingModeButton = (CapturingModeButton) hud.findViewById(R.id.mode_selector_button);
        mZoomBar = (Zoombar) hud.findViewById(R.id.zoombar);
        mBalloonTips = (BalloonTips) hud.findViewById(R.id.balloon_tips_for_mode_selector_base);
        mGeoTagIndicator = (Indicator) hud.findViewById(R.id.geo_tag_indicator);
        mLowMemoryIndicator = (Indicator) hud.findViewById(R.id.low_memory_indicator);
        mContentsViewController = new ContentsViewController(mActivity, mContentsContainer);

        // The mode selector tip points at the middle of the capturing-mode button.
        mBalloonTips.setTitleText(R.string.cam_strings_balloon_tips_modeselector_title_txt);
        mBalloonTips.setContentsText(R.string.cam_strings_balloon_tips_modeselector_txt);
        int distanceToModeSelector = hud.findViewById(R.id.right_container).getPaddingBottom()
                + mActivity.getResources().getDimensionPixelSize(
                        R.dimen.capturing_mode_selector_button_item_height) / 2;
        mBalloonTips.setupBalloonTips(mActivity.getCommonSettings(), distanceToModeSelector,
                true);
        mHeadUpDisplay = hud;
        setOrientation(mOrientation);
    }

    public boolean isHeadUpDisplayReady() {
        return mHeadUpDisplay != null;
    }

    /**
     * @return The root of the view finder: the activity's content once set up.
     */
    public ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * Adds a view over the preview surface, sized like it.
     */
    public void addPreviewOverlay(View view) {
        mPreviewOverlayContainer.addView(view);
    }

    public void addTopIndicator(View view) {
        mTopIndicatorContainer.addView(view);
    }

    public void addBottomIndicator(View view) {
        mBottomIndicatorContainer.addView(view);
    }

    /**
     * Adds a component over the whole head-up display, in a FrameLayout.
     */
    public void addLazyInflatedUiComponentFullScreen(View view) {
        mLazyInflatedUiComponentContainerFullScreen.addView(view);
    }

    ViewGroup getLazyInflatedUiComponentContainer() {
        return mLazyInflatedUiComponentContainer;
    }

    public OnScreenButtonGroup getOnScreenButtonGroup() {
        return mOnScreenButtonGroup;
    }

    public CapturingModeButton getCapturingModeButton() {
        return mCapturingModeButton;
    }

    public Zoombar getZoomBar() {
        return mZoomBar;
    }

    public BalloonTips getBalloonTips() {
        return mBalloonTips;
    }

    public ContentsViewController getContentsViewController() {
        return mContentsViewController;
    }

    public Indicator getGeoTagIndicator() {
        return mGeoTagIndicator;
    }

    public Indicator getLowMemoryIndicator() {
        return mLowMemoryIndicator;
    }

    public void showContentsViewController() {
        if (mContentsViewController != null) {
            mContentsViewController.show();
        }
    }

    public void hideContentsViewController() {
        if (mContentsViewController != null) {
            mContentsViewController.hide();
        }
    }

    public void showTopIndicator() {
        setVisible(mTopIndicatorContainer, true);
    }

    public void hideTopIndicator() {
        setVisible(mTopIndicatorContainer, false);
    }

    public void showBottomIndicator() {
        setVisible(mBottomIndicatorContainer, true);
    }

    public void hideBottomIndicator() {
        setVisible(mBottomIndicatorContainer, false);
    }

    public void showTopRightIndicator() {
        setVisible(mTopRightIndicatorContainer, true);
    }

    public void showLeftIconContainer() {
        setVisible(mLeftContainer, true);
    }

    public void hideLeftIconContainer() {
        setVisible(mLeftContainer, false);
    }

    /**
     * Shows the bar that stands in for the navigation bar while it is dimmed.
     */
    public void showDummySystemBar() {
        setVisible(mDummySystemBar, true);
    }

    public void hideDummySystemBar() {
        setVisible(mDummySystemBar, false);
    }

    /**
     * Lays the view finder out again after a layout pattern changed its widgets.
     */
    public void refresh() {
        mRootView.requestLayout();
        mRootView.invalidate();
    }

    /**
     * @return 1 for portrait, 2 for landscape.
     */
    public int getCurrentOrientation() {
        return mOrientation;
    }

    /**
     * Turns the widgets of the head-up display upright for the orientation.
     *
     * @param orientation 1 for portrait, 2 for landscape.
     */
    void setOrientation(int orientation) {
        mOrientation = orientation;
        if (mHeadUpDisplay != null) {
            float angle = RotationUtil.getAngle(orientation);
            mOnScreenButtonGroup.setRotation(angle);
            mCapturingModeButton.setRotation(angle);
            mContentsContainer.setRotation(angle);
            mGeoTagIndicator.setRotation(angle);
            mLowMemoryIndicator.setRotation(angle);
            mBalloonTips.setBalloonTipsOrientation(orientation);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
