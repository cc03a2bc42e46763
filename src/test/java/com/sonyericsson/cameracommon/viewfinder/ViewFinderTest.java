/*
 * Builds a ViewFinder on a minimal camera activity, using the default layout-pattern applier and a
 * plain SurfaceView. The tests switch layout patterns and check the visibility of the views that
 * each pattern shows or hides. They also check that the geotag indicator follows onAcquired and
 * onLost. The capturing-mode selector's open and close hooks are overridden to append to
 * mSelectorCalls, which shows exactly which transitions called them.
 */
package com.sonyericsson.cameracommon.viewfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The view finder shows the widget set of each layout pattern over the preview, and the
 * capturing-mode button opens and closes the capturing-mode selector.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest {

    /**
     * The least camera activity a view finder needs.
     */
    public static class CameraActivity extends BaseExtendedActivity {
        /**
         * Each override does nothing or returns a neutral value: no calling dialog, an empty
         * preview rectangle, and the menu unavailable.
         */
        @Override
        public void resumeAll() {
        }

        @Override
        public RotatableDialog getCallingDialog() {
            return null;
        }

        @Override
        public void resumeFromIncomingCall() {
        }

        @Override
        protected Rect getPreviewSize() {
            return new Rect();
        }

        @Override
        public boolean isMenuAvailable() {
            return false;
        }
    }

    /**
     * Records "open " or "close " each time a selector hook runs, in call order.
     */
    private final StringBuilder mSelectorCalls = new StringBuilder();

    private CameraActivity mActivity;

    private ViewFinder mViewFinder;

    @Before
    public void setUp() {
        // The activity is only created, not started or resumed; the view finder setup needs no
        // more than that.
        mActivity = Robolectric.buildActivity(CameraActivity.class).create().get();
        mViewFinder = new ViewFinder(mActivity, new DefaultLayoutPatternApplier()) {
            @Override
            protected void onOpenCapturingModeSelector() {
                mSelectorCalls.append("open ");
            }

            @Override
            protected void onCloseCapturingModeSelector() {
                mSelectorCalls.append("close ");
            }
        };
        mViewFinder.setup(new SurfaceView(mActivity));
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    @Test
    public void eachPatternShowsItsWidgets() {
        mViewFinder.changeLayoutTo(LayoutPattern.PREVIEW);
        // Before requestSetupHeadUpDisplay there is no zoom bar yet. The pattern chosen here still
        // applies once the head-up display is built.
        assertNull(mViewFinder.getBaseLayout().getZoomBar());
        mViewFinder.requestSetupHeadUpDisplay();

        assertEquals(View.VISIBLE, visibility(R.id.capture_button_group));
        assertEquals(View.VISIBLE, visibility(R.id.mode_selector_button));
        assertEquals(View.VISIBLE, visibility(R.id.contents_container));
        assertEquals(View.VISIBLE, visibility(R.id.dummy_system_bar));
        // The zoom bar exists after setup but stays invisible in PREVIEW.
        assertEquals(View.INVISIBLE, visibility(R.id.zoombar));

        // ZOOMING swaps the capture buttons and the mode button for the zoom bar.
        mViewFinder.changeLayoutTo(LayoutPattern.ZOOMING);
        assertEquals(View.INVISIBLE, visibility(R.id.capture_button_group));
        assertEquals(View.INVISIBLE, visibility(R.id.mode_selector_button));
        assertEquals(View.VISIBLE, visibility(R.id.zoombar));

        // BLANK hides the zoom bar, the contents container and the top indicators.
        mViewFinder.changeLayoutTo(LayoutPattern.BLANK);
        assertEquals(View.INVISIBLE, visibility(R.id.zoombar));
        assertEquals(View.INVISIBLE, visibility(R.id.contents_container));
        assertEquals(View.INVISIBLE, visibility(R.id.top_indicators_container));
    }

    @Test
    public void geotagIndicatorShowsOnlyWhileALocationIsAcquired() {
        mViewFinder.requestSetupHeadUpDisplay();
        mViewFinder.changeLayoutTo(LayoutPattern.PREVIEW);
        // The indicator uses GONE rather than INVISIBLE while no location is held.
        assertEquals(View.GONE, visibility(R.id.geo_tag_indicator));

        // Acquiring from the network alone (gps false) is enough to show the indicator.
        mViewFinder.onAcquired(false, true);
        assertEquals(View.VISIBLE, visibility(R.id.geo_tag_indicator));
        mViewFinder.onLost();
        assertEquals(View.GONE, visibility(R.id.geo_tag_indicator));
    }

    @Test
    public void capturingModeButtonOpensTheSelector() {
        mViewFinder.requestSetupHeadUpDisplay();
        // Closing a selector that was never opened must not call the close hook.
        mViewFinder.closeCapturingModeSelector();
        assertEquals("", mSelectorCalls.toString());

        mActivity.findViewById(R.id.mode_selector_button).performClick();
        assertTrue(mViewFinder.isCapturingModeSelectorOpened());
        mViewFinder.closeCapturingModeSelector();
        assertFalse(mViewFinder.isCapturingModeSelectorOpened());

        mActivity.findViewById(R.id.mode_selector_button).performClick();
        // pause closes an open selector without calling onCloseCapturingModeSelector, which is why
        // the log ends in "open ".
        mViewFinder.pause();
        assertFalse(mViewFinder.isCapturingModeSelectorOpened());
        assertEquals("open close open ", mSelectorCalls.toString());
    }
}
