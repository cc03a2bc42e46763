package com.sonyericsson.cameracommon.viewfinder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.ViewConfiguration;

import com.velnenor.android.addoncamera.selfportrait.CameraSize;

/**
 * Layout facts that depend on the device: navigation bar, left item slots and the preview rect.
 */
public class LayoutDependencyResolver {

    /**
     * Item slots in the left (shortcut) column.
     */
    private static final int LEFT_ITEM_COUNT = 5;

    /**
     * The base height of the rectangle whose aspect the surface rect follows.
     */
    private static final int ASPECT_BASE = 1000;

    /**
     * Height in pixels of the navigation bar, or 0 when the device has a menu key instead of one.
     *
     * @param context The current context.
     * @return The navigation bar height.
     */
    public static int getNavigationBarHeight(Context context) {
        if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    /**
     * Number of item slots in the left column; always above 0.
     *
     * @param context The current context.
     * @return The number of left items.
     */
    public static int getLeftItemCount(Context context) {
        return LEFT_ITEM_COUNT;
    }

    /**
     * The on-screen rect of a preview of the given aspect, as {@link CameraSize} sizes it: the
     * height is the 16:9 height of the display's LCD class and the width follows the aspect. For
     * example a 1920x1080 display and 4:3 give 1440x1080.
     *
     * @param context The current context.
     * @param previewAspect Width divided by height of the preview.
     * @return The surface rect at the origin.
     */
    public static Rect getSurfaceRect(Context context, float previewAspect) {
        Rect base = new Rect(0, 0, Math.round(ASPECT_BASE * previewAspect), ASPECT_BASE);
        return CameraSize.getIdealSurfaceRect(CameraSize.getDisplayRect(context), base);
    }
}
