package com.velnenor.cameracommon.googleanalytics.parameters;

/**
 * Names of the screens reported to analytics.
 */
public class Page {

    /**
     * Screens of the app.
     */
    public enum AppScreen {
        PORTRAIT_RETOUCH("PortraitRetouch");

        public final String mName;

        AppScreen(String name) {
            mName = name;
        }
    }
}
