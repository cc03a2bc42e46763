package com.velnenor.android.addoncamera.selfportrait.review;

import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

/**
 * Listener for when some button of REVIEW is selected.
 */
public interface OnSelectedReviewMenuButtonListener {
    /**
     * Called when some button of REVIEW is selected.
     * 
     * @param button the ReviewMenuButton object that is selected.
     */
    void onSelected(ReviewMenuButton button);

    /**
     * Called when some button of REVIEW is selected and opened a RotatableDialog.
     * 
     * @param button the ReviewMenuButton object that is selected.
     * @param rotatabledialog the RotatableDialog object opened by the button.
     */
    void onSelected(ReviewMenuButton button, RotatableDialog rotatabledialog);
}
