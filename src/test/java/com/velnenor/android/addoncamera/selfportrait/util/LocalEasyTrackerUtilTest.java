/*
 * Checks what the tracking helpers hand to the analytics service. sent() notes the size of the
 * service's hit list, runs the sends, and turns only the hits added since into
 * category/action/label strings. Hits recorded earlier therefore do not affect the assertions.
 */
package com.velnenor.android.addoncamera.selfportrait.util;

import static org.junit.Assert.assertEquals;

import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.BeautyMode;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Flash;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfPortrait;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;
import com.velnenor.cameracommon.googleanalytics.service.AnalyticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-on's events reach the analytics service with their category, action and label,
 * and zoom steps map to their magnification labels.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalEasyTrackerUtilTest {

    /** Runs the sends and returns each new hit as "category/action/label". */
    private static List<String> sent(Runnable sends) {
        // The list is read once and sliced after the run, so new hits must be appended to this
        // same list object.
        List<AnalyticsService.Hit> hits = AnalyticsService.getHits();
        int before = hits.size();
        sends.run();
        List<String> result = new ArrayList<String>();
        for (AnalyticsService.Hit hit : hits.subList(before, hits.size())) {
            // A hit with an empty label still ends in a slash, as the expected capture entry
            // shows.
            result.add(hit.category + "/" + hit.action + "/" + hit.label);
        }
        return result;
    }

    @Test
    public void eventsCarryTheirCategoryActionAndLabel() {
        // Enum settings send their category, setting name and value. The style, face and review
        // calls carry their argument as the label, for example 2 for the face selection.
        assertEquals(List.of(
                "SettingsRetouch/BEAUTY_MODE/OFF",
                "RetouchCapture/SELF_PORTRAIT/PAIR",
                "SettingsCommon/FLASH/AUTO",
                "SettingsRetouch/ChangeStyle/Natural",
                "SettingsRetouch/ToggleFace/2",
                "RetouchCapture/Key/",
                "RetouchReview/Share/3"), sent(() -> {
                    LocalEasyTrackerUtil.sendEvent(BeautyMode.OFF);
                    LocalEasyTrackerUtil.sendEvent(SelfPortrait.PAIR);
                    LocalEasyTrackerUtil.sendEvent(Flash.AUTO);
                    LocalEasyTrackerUtil.sendEventRetouchingStyle("Natural");
                    LocalEasyTrackerUtil.sendEventFaceSelection(2);
                    LocalEasyTrackerUtil.sendEventCapture(Event.CaptureActions.KEY);
                    LocalEasyTrackerUtil.sendEventReview(Event.ReviewActions.SHARE, "3");
                }));
    }

    @Test
    public void zoomStepsMapToTheirLabelsAndOutOfRangeSendsNothing() {
        // Eight steps go in and six labels come out, so two of the steps send nothing. Two
        // different steps both give x3, so several steps can share one magnification label.
        assertEquals(List.of(
                "SettingsCommon/Pinch/x2",
                "SettingsCommon/Pinch/x3",
                "SettingsCommon/Pinch/x3",
                "SettingsCommon/Pinch/x4",
                "SettingsCommon/Pinch/x11",
                "SettingsCommon/Pinch/x16"), sent(() -> {
                    for (int zoom : new int[] {0, 10, 11, 14, 17, 34, 40, 41}) {
                        LocalEasyTrackerUtil.sendEventZoom(Event.ZoomActions.PINCH, zoom);
                    }
                }));
    }
}
