// Stand-in for the analytics service that EasyTrackerUtil reports to: it keeps each hit in a list
// and logs it.
package com.velnenor.cameracommon.googleanalytics.service;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsService {

    private static final String TAG = AnalyticsService.class.getSimpleName();

    private static final List<Hit> sHits = new CopyOnWriteArrayList<Hit>();

    private AnalyticsService() {
    }

    /**
     * One hit: an event (category, action, label) or a screen view (screenName).
     */
    public static final class Hit {
        public final String category;
        public final String action;
        public final String label;
        public final String screenName;

        private Hit(String category, String action, String label, String screenName) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.screenName = screenName;
        }
    }

    public static void sendEvent(String category, String action, String label) {
        sHits.add(new Hit(category, action, label, null));
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public static void sendView(String screenName) {
        sHits.add(new Hit(null, null, null, screenName));
        Log.i(TAG, "screen view " + screenName);
    }

    /**
     * @return The hits sent so far, oldest first.
     */
    public static List<Hit> getHits() {
        return sHits;
    }
}
