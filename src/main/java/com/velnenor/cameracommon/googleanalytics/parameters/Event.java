package com.velnenor.cameracommon.googleanalytics.parameters;

/**
 * Names of the analytics events: categories, actions and labels.
 */
public class Event {

    /**
     * Event categories.
     */
    public enum Category {
        SETTINGS_COMMON("SettingsCommon"),
        SETTINGS_RETOUCH("SettingsRetouch"),
        RETOUCH_CAPTURE("RetouchCapture"),
        RETOUCH_REVIEW("RetouchReview");

        public final String mName;

        Category(String name) {
            mName = name;
        }
    }

    /**
     * How a picture was taken.
     */
    public enum CaptureActions {
        VOICE_GUIDE_OK("VoiceGuideOk"),
        BUTTON("Button"),
        KEY("Key");

        public final String mName;

        CaptureActions(String name) {
            mName = name;
        }
    }

    /**
     * What was done with a picture in review.
     */
    public enum ReviewActions {
        EDIT("Edit"),
        SHARE("Share"),
        DELETE("Delete");

        public final String mName;

        ReviewActions(String name) {
            mName = name;
        }
    }

    /**
     * How the zoom was changed.
     */
    public enum ZoomActions {
        KEY("Key"),
        PINCH("Pinch");

        public final String mName;

        ZoomActions(String name) {
            mName = name;
        }
    }

    /**
     * Zoom magnification labels. Each has its own bit, so a set of bits tells one label.
     */
    public enum ZoomValues {
        X2(0x0001, "x2"),
        X3(0x0002, "x3"),
        X4(0x0004, "x4"),
        X5(0x0008, "x5"),
        X6(0x0010, "x6"),
        X7(0x0020, "x7"),
        X8(0x0040, "x8"),
        X9(0x0080, "x9"),
        X10(0x0100, "x10"),
        X11(0x0200, "x11"),
        X12(0x0400, "x12"),
        X13(0x0800, "x13"),
        X14(0x1000, "x14"),
        X15(0x2000, "x15"),
        X16(0x4000, "x16");

        public final int mValue;

        public final String mName;

        ZoomValues(int value, String name) {
            mValue = value;
            mName = name;
        }
    }
}
