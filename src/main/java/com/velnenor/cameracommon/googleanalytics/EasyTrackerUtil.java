package com.velnenor.cameracommon.googleanalytics;

import com.velnenor.cameracommon.googleanalytics.parameters.Event;
import com.velnenor.cameracommon.googleanalytics.parameters.Page;
import com.velnenor.cameracommon.googleanalytics.service.AnalyticsService;

/**
 * Reports events and screen views to the analytics service.
 */
public class EasyTrackerUtil {

    private EasyTrackerUtil() {
    }

    /**
     * Sends an event.
     *
     * @param category Category.
     * @param action Action.
     * @param label Label.
     */
    public static void sendEvent(Event.Category category, String action, String label) {
        AnalyticsService.sendEvent(category.mName, action, label);
    }

    /**
     * Sends a screen view.
     *
     * @param screen Screen shown.
     */
    public static void sendView(Page.AppScreen screen) {
        AnalyticsService.sendView(screen.mName);
    }
}
