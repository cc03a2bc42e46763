package com.sonyericsson.cameracommon.utility;

import android.content.Context;
import android.view.View;

/**
 * Small helpers shared by the camera library.
 */
public final class CommonUtility {

    private CommonUtility() {
    }

    /**
     * Whether the UI runs right to left, so that layouts anchored on one side must be mirrored.
     */
    public static boolean isMirroringRequired(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }
}
