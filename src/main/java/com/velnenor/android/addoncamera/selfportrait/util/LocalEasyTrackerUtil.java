/*
 * Turns Self Portrait user actions into analytics events by choosing an Event.Category and passing
 * it, with an action string and a label string, to EasyTrackerUtil.sendEvent. Setting changes are
 * categorised by their ParameterKey, while style, face, capture, review and zoom actions each use
 * a fixed category. Zoom steps are first bucketed into a ZoomValues label, and no event is sent
 * when no label matches.
 */
package com.velnenor.android.addoncamera.selfportrait.util;

import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.ParameterValue;
import com.velnenor.cameracommon.googleanalytics.EasyTrackerUtil;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;
import com.velnenor.cameracommon.googleanalytics.parameters.Event.Category;
import com.velnenor.cameracommon.googleanalytics.parameters.Event.ZoomValues;

/**
 * Tracking utility for Self Portrait add-on.
 */
public class LocalEasyTrackerUtil {

    private static final String TAG = LocalEasyTrackerUtil.class.getSimpleName();

    private static final String CHANGE_STYLE = "ChangeStyle";
    private static final String TOGGLE_FACE = "ToggleFace";

    /**
     * Keys other than BEAUTY_MODE and SELF_PORTRAIT fall into SETTINGS_COMMON. The action is the
     * key's toString() and the label is the value's toString().
     */
    public static void sendEvent(ParameterValue parameterValue) {
        ParameterKey key = parameterValue.getParameterKey();
        Category category = Category.SETTINGS_COMMON;

        if (key == ParameterKey.BEAUTY_MODE) {
            category = Category.SETTINGS_RETOUCH;
        } else if (key == ParameterKey.SELF_PORTRAIT) {
            category = Category.RETOUCH_CAPTURE;
        }

        EasyTrackerUtil.sendEvent(category, key.toString(), parameterValue.toString());
    }

    public static void sendEventRetouchingStyle(String labelString) {
        EasyTrackerUtil.sendEvent(Category.SETTINGS_RETOUCH, CHANGE_STYLE, labelString);
    }

    /**
     * The number of selected faces is sent as a decimal label; for example, 2 becomes "2".
     */
    public static void sendEventFaceSelection(int numberOfSelectedFaces) {
        EasyTrackerUtil.sendEvent(Category.SETTINGS_RETOUCH, TOGGLE_FACE,
                Integer.toString(numberOfSelectedFaces));
    }

    public static void sendEventCapture(Event.CaptureActions captureAction) {
        // Capture events carry an empty label.
        EasyTrackerUtil.sendEvent(Category.RETOUCH_CAPTURE, captureAction.mName, "");
    }

    public static void sendEventReview(Event.ReviewActions reviewAction, String styleLabel) {
        EasyTrackerUtil.sendEvent(Category.RETOUCH_REVIEW, reviewAction.mName, styleLabel);
    }

    /**
     * Zoom steps that getZoomValueLabel cannot map are dropped silently.
     */
    public static void sendEventZoom(Event.ZoomActions action, int zoom) {
        ZoomValues zoomValue = getZoomValueLabel(zoom);
        if (zoomValue != null) {
            EasyTrackerUtil.sendEvent(Category.SETTINGS_COMMON, action.mName,
                    zoomValue.mName);
        }
    }

    /**
     * Maps a zoom step to a bucket. Steps 40 down to 36 each get their own label, and below that
     * the ranges widen: for example, 25 falls in 24..26 and yields X6, and 1..10 yields X2. Steps
     * outside 1..40 leave zoomValue at 0.
     */
    private static ZoomValues getZoomValueLabel(int zoom) {
        int zoomValue = 0x0;

        if (zoom == 40) {
            zoomValue |= ZoomValues.X16.mValue;
        } else if (zoom == 39) {
            zoomValue |= ZoomValues.X15.mValue;
        } else if (zoom == 38) {
            zoomValue |= ZoomValues.X14.mValue;
        } else if (zoom == 37) {
            zoomValue |= ZoomValues.X13.mValue;
        } else if (zoom == 36) {
            zoomValue |= ZoomValues.X12.mValue;
        } else if ((34 <= zoom) && (zoom <= 35)) {
            zoomValue |= ZoomValues.X11.mValue;
        } else if (zoom == 33) {
            zoomValue |= ZoomValues.X10.mValue;
        } else if ((31 <= zoom) && (zoom <= 32)) {
            zoomValue |= ZoomValues.X9.mValue;
        } else if ((29 <= zoom) && (zoom <= 30)) {
            zoomValue |= ZoomValues.X8.mValue;
        } else if ((27 <= zoom) && (zoom <= 28)) {
            zoomValue |= ZoomValues.X7.mValue;
        } else if ((24 <= zoom) && (zoom <= 26)) {
            zoomValue |= ZoomValues.X6.mValue;
        } else if ((21 <= zoom) && (zoom <= 23)) {
            zoomValue |= ZoomValues.X5.mValue;
        } else if ((17 <= zoom) && (zoom <= 20)) {
            zoomValue |= ZoomValues.X4.mValue;
        } else if ((11 <= zoom) && (zoom <= 16)) {
            zoomValue |= ZoomValues.X3.mValue;
        } else if ((1 <= zoom) && (zoom <= 10)) {
            zoomValue |= ZoomValues.X2.mValue;
        }

        ZoomValues label = null;
        // Returns the first constant, in declaration order, whose mValue bits are all set in
        // zoomValue. If no constant matches, the result is null.
        for (ZoomValues value : ZoomValues.values()) {
            if ((value.mValue & zoomValue) == value.mValue) {
                label = value;
                break;
            }
        }
        return label;
    }

}
