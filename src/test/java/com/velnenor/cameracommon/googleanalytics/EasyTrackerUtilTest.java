package com.velnenor.cameracommon.googleanalytics;

import static org.junit.Assert.assertEquals;

import com.velnenor.cameracommon.googleanalytics.parameters.Event;
import com.velnenor.cameracommon.googleanalytics.parameters.Page;
import com.velnenor.cameracommon.googleanalytics.service.AnalyticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Events and the screen view reach the analytics service by their names; and each
 * zoom label has a bit of its own, which the zoom-to-label mapping needs.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyTrackerUtilTest {

    @Test
    public void eventAndScreenViewReachTheService() {
        List<AnalyticsService.Hit> hits = AnalyticsService.getHits();
        // A snapshot of the count, because the static list may still hold hits from earlier tests.
        int before = hits.size();
        EasyTrackerUtil.sendEvent(Event.Category.SETTINGS_COMMON, Event.ZoomActions.PINCH.mName,
                Event.ZoomValues.X4.mName);
        EasyTrackerUtil.sendView(Page.AppScreen.PORTRAIT_RETOUCH);

        assertEquals(before + 2, hits.size());
        AnalyticsService.Hit event = hits.get(before);
        // Joins category, action and label so that one assertion compares all three.
        assertEquals("SettingsCommon/Pinch/x4", event.category + "/" + event.action + "/" + event.label);
        assertEquals("PortraitRetouch", hits.get(before + 1).screenName);
    }

    @Test
    public void eachZoomValueHasItsOwnBit() {
        int seen = 0;
        for (Event.ZoomValues value : Event.ZoomValues.values()) {
            // bitCount 1 means the mask is a single bit. The constant's name is the failure
            // message, so a failure names the offending value.
            assertEquals(value.name(), 1, Integer.bitCount(value.mValue));
            // A non-zero overlap means an earlier value already used this bit; masks 1, 2, 4 pass,
            // but a second 2 fails.
            assertEquals(value.name(), 0, seen & value.mValue);
            seen |= value.mValue;
        }
    }
}
