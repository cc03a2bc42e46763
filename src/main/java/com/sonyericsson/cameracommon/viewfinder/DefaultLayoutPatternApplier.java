/*
 * Maps each layout pattern to a set of per-element visibility flags and applies them to a
 * viewfinder layout. setup stores the layout and fills the table through setupVisibilities, which
 * picks one table for a oneshot camera and another otherwise. apply looks up a pattern, turns each
 * flag into show or hide calls on the layout's parts, then refreshes the layout. Until setup has
 * run the table is empty, so apply does nothing. Subclasses can override setupVisibilities and
 * reuse the static set helper to build their own table.
 */
package com.sonyericsson.cameracommon.viewfinder;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of {@link LayoutPatternApplier}.
 */
public class DefaultLayoutPatternApplier implements LayoutPatternApplier {

    /**
     * Holds one entry per pattern, because set replaces any earlier entry for the same pattern. A
     * pattern with no entry is ignored by apply.
     */
    private final Map<LayoutPattern, Visibilities> mVisibilities =
            new HashMap<LayoutPattern, Visibilities>();

    /**
     * The layout that apply acts on. It is assigned only in setup.
     */
    private BaseViewFinderLayout mLayout;

    @Override
    public void setup(BaseViewFinderLayout layout, boolean oneshot) {
        mLayout = layout;
        // The map is not cleared first, so calling setup again overwrites entries only for the
        // patterns that setupVisibilities puts again.
        setupVisibilities(mVisibilities, oneshot);
    }

    @Override
    public void apply(LayoutPattern pattern) {
        Visibilities v = mVisibilities.get(pattern);
        // An unknown pattern leaves every view unchanged and skips the refresh.
        if (v != null) {
            // Any value other than SHOW or HIDE, NONE included, makes the button follow the touch
            // state: visible while touched, invisible otherwise. For example, FOCUS_SEARCHING
            // stores NONE, so a touched button stays visible.
            if (v.captureButton == SHOW) {
                mLayout.getOnScreenButtonGroup().setVisibility(View.VISIBLE);
            } else if (v.captureButton == HIDE) {
                mLayout.getOnScreenButtonGroup().setVisibility(View.INVISIBLE);
            } else {
                boolean touched = mLayout.getOnScreenButtonGroup().isTouched();
                if (touched) {
                    mLayout.getOnScreenButtonGroup().setVisibility(View.VISIBLE);
                } else {
                    mLayout.getOnScreenButtonGroup().setVisibility(View.INVISIBLE);
                }
            }

            // For the content view, the dummy bar and the mode selector button, NONE leaves the
            // element as it is.
            if (v.contentView == SHOW) {
                mLayout.showContentsViewController();
            } else if (v.contentView == HIDE) {
                mLayout.hideContentsViewController();
            }

            if (v.dummyNavigationBar == SHOW) {
                mLayout.showDummySystemBar();
            } else if (v.dummyNavigationBar == HIDE) {
                mLayout.hideDummySystemBar();
            }

            if (v.modeSelectorButton == SHOW) {
                mLayout.getCapturingModeButton().setVisibility(View.VISIBLE);
            } else if (v.modeSelectorButton == HIDE) {
                mLayout.getCapturingModeButton().setVisibility(View.INVISIBLE);
            }

            // The top-right indicator is shown both here and on storage SHOW, but no branch of
            // this method hides it.
            if (v.notifications == SHOW) {
                mLayout.showTopRightIndicator();
                mLayout.getGeoTagIndicator().show();
                mLayout.showTopIndicator();
                mLayout.showBottomIndicator();
            } else if (v.notifications == HIDE) {
                mLayout.getGeoTagIndicator().hide();
                mLayout.hideTopIndicator();
                mLayout.hideBottomIndicator();
            }

            if (v.storageIndicator == SHOW) {
                mLayout.showTopRightIndicator();
                mLayout.getLowMemoryIndicator().show();
            } else if (v.storageIndicator == HIDE) {
                mLayout.getLowMemoryIndicator().hide();
            }

            // The zoom bar is the only element that acts on DLAY. In any other field, DLAY acts
            // like NONE.
            if (v.zoombar == SHOW) {
                mLayout.getZoomBar().show();
            } else if (v.zoombar == HIDE) {
                mLayout.getZoomBar().hide();
            } else if (v.zoombar == DLAY) {
                mLayout.getZoomBar().hideDelayed();
            }

            if (v.balloonTips == SHOW) {
                // SHOW only takes effect when balloon tips are enabled; otherwise they are left as
                // they are.
                if (mLayout.getBalloonTips().isBalloonTipsEnabled()) {
                    mLayout.getBalloonTips().show();
                }
            } else if (v.balloonTips == HIDE) {
                mLayout.getBalloonTips().hide();
            }

            // Runs once, after every flag has been applied, and only for a known pattern.
            mLayout.refresh();
        }
    }

    /**
     * Setups default visibilities.
     * @param visibilities A map to set the default visibilities to.
     * @param oneshot True if the activity is a ONESHOT camera.
     */
    protected void setupVisibilities(final Map<LayoutPattern, Visibilities> visibilities,
            boolean oneshot) {
        // The arguments follow set's order: capture button, notifications, storage indicator, zoom
        // bar, content view, mode selector button, dummy navigation bar, balloon tips. The two
        // tables differ only for PREVIEW and SETTING. For example, non-oneshot PREVIEW shows the
        // content view and the mode selector button and leaves balloon tips untouched. Oneshot
        // PREVIEW hides all three.
        if (oneshot) {
            set(visibilities , LayoutPattern.PREVIEW, SHOW, SHOW, SHOW, HIDE, HIDE, HIDE, SHOW, HIDE);
            set(visibilities , LayoutPattern.BLANK, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE);
            set(visibilities , LayoutPattern.ZOOMING, HIDE, HIDE, HIDE, SHOW, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.FOCUS_SEARCHING, NONE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE, HIDE);
            set(visibilities , LayoutPattern.FOCUS_DONE, NONE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.CAPTURE, NONE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.RECORDING, SHOW, SHOW, SHOW, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.MODE_SELECTOR, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.SETTING, SHOW, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
        } else {
            set(visibilities , LayoutPattern.PREVIEW, SHOW, SHOW, SHOW, HIDE, SHOW, SHOW, SHOW, NONE);
            set(visibilities , LayoutPattern.BLANK, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE);
            set(visibilities , LayoutPattern.ZOOMING, HIDE, HIDE, HIDE, SHOW, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.FOCUS_SEARCHING, NONE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE, HIDE);
            set(visibilities , LayoutPattern.FOCUS_DONE, NONE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.CAPTURE, NONE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.RECORDING, SHOW, SHOW, SHOW, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.MODE_SELECTOR, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE, HIDE,
                    HIDE);
            set(visibilities , LayoutPattern.SETTING, SHOW, HIDE, HIDE, HIDE, SHOW, SHOW, HIDE, HIDE);
        }
    }

    /**
     * Sets visibility flags to the target.
     * @param target {@link Map} to set each visibility flags.
     * @param layout Target layout pattern to be associated with the values.
     * @param captureButton Visibility flag to be set for the capture button.
     * @param notifications Visibility flag to be set for the notifications.
     * @param storageIndicator Visibility flag see above.
     * @param zoombar Visibility flag see above.
     * @param contentView See above.
     * @param modeSelectorButton See above.
     * @param dummyNavigationBar See above.
     * @param balloonTips Balloon tips group visibility.
     */
    protected static void set(final Map<LayoutPattern, Visibilities> target,
            LayoutPattern layout, int captureButton, int notifications, int storageIndicator,
            int zoombar, int contentView, int modeSelectorButton,
            int dummyNavigationBar, int balloonTips) {
        // A new object is made for each call, so no two patterns share flag state.
        Visibilities v = new Visibilities();
        v.captureButton = captureButton;
        v.notifications = notifications;
        v.storageIndicator = storageIndicator;
        v.zoombar = zoombar;
        v.contentView = contentView;
        v.modeSelectorButton = modeSelectorButton;
        v.dummyNavigationBar = dummyNavigationBar;
        v.balloonTips = balloonTips;
        // Replaces any entry already stored for this pattern.
        target.put(layout, v);
    }

    /**
     * Visibility flags for each layout pattern.
     */
    protected static class Visibilities {

        /**
         * Each field holds NONE, SHOW, HIDE or DLAY. How an unlisted value behaves depends on the
         * branch in apply.
         */
        public int captureButton;

        public int notifications;

        public int storageIndicator;

        /**
         * This is the only field for which DLAY triggers a delayed hide.
         */
        public int zoombar;

        public int contentView;

        public int modeSelectorButton;

        public int dummyNavigationBar;

        public int balloonTips;

    }

    /**
     * Layout pattern constant for "do nothing".
     */
    public static final int NONE = 0;

    /**
     * Layout pattern constant for "show".
     */
    public static final int SHOW = 1;

    /**
     * Layout pattern constant for "hide".
     */
    public static final int HIDE = 2;

    /**
     * Layout pattern constant for "delayed hide".
     */
    public static final int DLAY = 3;

}
