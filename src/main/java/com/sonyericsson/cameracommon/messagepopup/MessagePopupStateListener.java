package com.sonyericsson.cameracommon.messagepopup;

import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

/**
 * Told when a message popup opens and closes.
 */
public interface MessagePopupStateListener {

    /**
     * @param dialog the popup now on screen.
     * @param isCancelable false if the user cannot close it.
     */
    void onPopupShown(RotatableDialog dialog, boolean isCancelable);

    /**
     * @param dialog the popup just closed.
     */
    void onPopupDismissed(RotatableDialog dialog);
}
