package com.sonyericsson.cameracommon.rotatableview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog of the camera screens: the message popups and the dialogs the review opens.
 */
public class RotatableDialog extends AlertDialog {

    public RotatableDialog(Context context) {
        super(context);
    }
}
