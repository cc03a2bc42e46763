/*
 * Minimal BaseExtendedActivity for tests. resumeAll only counts its calls, the calling dialog is
 * an uncancelable error popup, and the end of a call dismisses that dialog and finishes the
 * activity.
 */
package com.sonyericsson.cameracommon.activity;

import android.graphics.Rect;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

/**
 * The smallest camera activity: it counts the hooks the base calls.
 */
public class TestCameraActivity extends BaseExtendedActivity {
    /**
     * Package-private so that BaseActivityTest can read how often resume happened.
     */
    int mResumeAllCount;

    @Override
    public void resumeAll() {
        mResumeAllCount++;
    }

    @Override
    public RotatableDialog getCallingDialog() {
        return getMessagePopup().showErrorUncancelable(
                R.string.cam_strings_error_message_during_voice_call_txt,
                R.string.cam_strings_error_message_during_voice_call_title_txt, true);
    }

    @Override
    public void resumeFromIncomingCall() {
        // BaseActivityTest expects mNonCancelableErrorDialog to be null after this and the
        // activity to be finishing.
        dismissDialog();
        finish();
    }

    @Override
    protected Rect getPreviewSize() {
        // No preview size is given.
        return null;
    }

    @Override
    public boolean isMenuAvailable() {
        return true;
    }
}
