package com.velnenor.android.addoncamera.selfportrait.view;

/**
 * Common resources.
 */
public class CommonResources {
    /**
     * Resource IDs of the face indicator drawables.
     */
    public static class FaceIndicator {
        /**
         * Fails to detect the face.
         */
        public static final int FAIL = 0;
        /**
         * The face detection is being in progress.
         */
        public static final int NORMAL = 2130837578;
        /**
         * The face detected.
         */
        public static final int SUCCESS = 2130837574;
        /**
         * There is a priority face.
         */
        public static final int PRIORITY = 2130837580;
        /**
         * Transparent indicator.
         */
        public static final int TRANSPARENT = 0;
    }

    /**
     * Resource IDs of the single focus indicator drawables.
     */
    public static class SingleIndicator {
        /**
         * Fail to detect the object.
         */
        public static final int FAIL = 0;
        /**
         * The object detection is being in progress.
         */
        public static final int NORMAL = 2130837579;
        /**
         * The object detected.
         */
        public static final int SUCCESS = 2130837575;
    }
}
