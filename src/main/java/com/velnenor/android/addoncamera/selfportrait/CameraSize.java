/*
 * Picks display-based surface and camera preview sizes. setDisplaySize, reached through
 * getDisplayRect(Context), snaps the screen's short side to an LcdSize entry and caches the
 * application area in a static Rect. getPhotoPreviewRect and getSurfaceRect read that cache, so it
 * must be filled first. A picture size is scaled to a surface of the cached width's 16:9 height,
 * and getOptimalPreviewRect then picks the supported preview size closest to that surface.
 */
package com.velnenor.android.addoncamera.selfportrait;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import com.sonyericsson.cameracommon.utility.ProductConfig;

import java.util.List;

/**
 * Class to check camera preview size and opening size.
 */
public class CameraSize {

    private static final String TAG = CameraSize.class.getSimpleName();

    public static final int HEIGHT_DISPLAY_WITHOUT_NAVIGATION_BAR = 1128;

    private static Rect sApplicationArea = null;
    private static final double ASPECT_TOLERANCE = 0.05;

    public static Rect getPhotoPreviewRect(Rect picSize, Rect prev, List<Rect> previewRects) {
        Rect surfaceRect = getIdealSurfaceRect(sApplicationArea, picSize);
        return getOptimalPreviewRect(surfaceRect, prev, previewRects);
    }

    /**
     * The height is the 16:9 height for the table width, and the width follows the base's aspect
     * ratio; e.g. FULL_HD (1920) gives height ceil(1920*9/16)=1080, and a 4000x3000 base (ratio
     * 0.75) gives width ceil(1080/0.75)=1440, so 1440x1080.
     */
    static Rect getIdealSurfaceRect(LcdSize lcd, Rect base) {
        double h = base.height();
        double w = base.width();
        double aspectRatio = h / w;

        double lcdHeight = Math.ceil((double) lcd.width * 9d / 16d); // to 16:9
        double lcdWidth = Math.ceil(lcdHeight / aspectRatio);         // to base aspect ratio

        return new Rect(0, 0, (int)lcdWidth, (int)lcdHeight);
    }

    /**
     * The shorter side of displaySize is the height used to look up the table entry.
     */
    public static Rect getIdealSurfaceRect(Rect displaySize, Rect base) {
        int lcdHeight = Math.min(displaySize.height(), displaySize.width());
        return getIdealSurfaceRect(getLcdSize(lcdHeight), base);
    }

    /**
     * Skips candidates taller than preview, and an exact match with the surface wins at once;
     * otherwise the candidate within ASPECT_TOLERANCE of the surface ratio with the nearest height
     * wins, and ties keep the first seen. If nothing qualifies, preview itself is returned; e.g.
     * for a 1440x1080 surface, 1280x960 (ratio 1.333) qualifies with a height gap of 120.
     */
    public static Rect getOptimalPreviewRect(Rect surface,
            Rect preview, List<Rect> previewRects) {

        Rect ret = preview;
        double surfaceRatio = (double)surface.width() / surface.height();
        int finalLengthDiff = Integer.MAX_VALUE;
        for (Rect size : previewRects) {
            if (size.height() > preview.height()) {
                continue;
            }

            if (size.width() == surface.width() && size.height() == surface.height()) {
                ret = size;
                break;
            }

            double previewRatio = (double)size.width() / size.height();

            if (Math.abs(surfaceRatio - previewRatio) <= ASPECT_TOLERANCE) {

                int heightDiff = Math.abs(size.height() - surface.height());
                if (heightDiff < finalLengthDiff) {
                    ret = size;
                    finalLengthDiff = heightDiff;
                }
            }
        }
        return ret;
    }

    public static Rect getSurfaceRect(Rect base) {
        return getIdealSurfaceRect(sApplicationArea, base);
    }

    public static Rect getDisplayRect(Context context) {
        if (sApplicationArea == null) {
            setDisplaySize(context);
        }
        return getDisplayRect();
    }

    public static Rect getDisplayRect() {
        return sApplicationArea == null ? new Rect() :
            new Rect(0, 0, sApplicationArea.width(), sApplicationArea.height());
    }

    /**
     * Tablets use the fixed HEIGHT_DISPLAY_WITHOUT_NAVIGATION_BAR height and phones use the
     * display's shorter side, while the cached width comes from the table rather than the display;
     * e.g. a 1080x1920 phone caches 1920x1080 and a tablet caches 1920x1128.
     */
    static void setDisplaySize(Context context) {
        Rect window = new Rect(0, 0, 0, 0);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRectSize(window);

        int lcdHeight;
        if (ProductConfig.isTablet(context)) {
            lcdHeight = HEIGHT_DISPLAY_WITHOUT_NAVIGATION_BAR;
        } else {
            lcdHeight = Math.min(window.height(), window.width());
        }

        LcdSize lcd = getLcdSize(lcdHeight);
        sApplicationArea = new Rect(0, 0, lcd.width, lcdHeight);
    }

    /**
     * Entries are scanned in declaration order, so on the first pass a height strictly between
     * 1080 and 1200 (such as 1128) already maps to WUXGA; an exact height match returns that
     * entry, and any other height falls back to LARGE.
     */
    static LcdSize getLcdSize(int lcdHeight) {
        LcdSize lcd = LcdSize.LARGE;
        for (LcdSize l : LcdSize.values()) {
            if (lcdHeight == l.height) {
                lcd = l;
                break;
            }
            if (lcdHeight > LcdSize.FULL_HD.height && lcdHeight < LcdSize.WUXGA.height) {
                lcd = LcdSize.WUXGA;
                break;
            }
        }
        return lcd;
    }

    public enum LcdSize {
        WUXGA(1920, 1200, false),
        FULL_HD(1920, 1080, true),
        EXT_LARGE(1280, 720, true),
        LARGE(960, 540, true),
        MIDDLE(854, 480, true),
        SMALL(480, 320, false);

        public final int width;
        public final int height;
        public final boolean is16by9;

        LcdSize(int w, int h, boolean is16by9) {
            this.width = w;
            this.height = h;
            this.is16by9 = is16by9;
        }
    }
}

// vim:ts=4:sw=4:et:nowrap
