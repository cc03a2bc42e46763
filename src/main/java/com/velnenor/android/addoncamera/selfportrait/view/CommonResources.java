package com.velnenor.android.addoncamera.selfportrait.view;

import com.velnenor.android.addoncamera.selfportrait.R;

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
        public static final int NORMAL = R.drawable.cam_focus_indicator_white_for_touch_cap_icn;
        /**
         * The face detected.
         */
        public static final int SUCCESS = R.drawable.cam_focus_indicator_green_for_touch_cap_icn;
        /**
         * There is a priority face.
         */
        public static final int PRIORITY = R.drawable.cam_focus_indicator_yellow_for_touch_cap_icn;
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
        public static final int NORMAL = R.drawable.cam_focus_indicator_white_icn;
        /**
         * The object detected.
         */
        public static final int SUCCESS = R.drawable.cam_focus_indicator_green_icn;
    }
}
