package com.sonyericsson.cameracommon.utility;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.sonyericsson.cameracommon.R;

/**
 * What the product the camera runs on is like.
 */
public final class ProductConfig {

    private ProductConfig() {
    }

    /**
     * Whether the product is a tablet rather than a handset.
     *
     * @param context the current context.
     * @return true for a tablet.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * The angle, in degrees, the camera screen is mounted at: the display's rotation from the
     * product's natural orientation, counted the other way (CameraDeviceHandler takes 360 minus it
     * as the display rotation). 270 for a handset that is naturally portrait showing the landscape
     * camera screen (display rotation 90), 0 for a product that is naturally landscape.
     *
     * @param context the current context.
     * @return 0, 90, 180 or 270.
     */
    public static int getMountAngle(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }
}
