package com.velnenor.android.addoncamera.selfportrait.review;

import android.content.Context;
import android.util.AttributeSet;

import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

/**
 * The REVIEW button that hands the picture to an editor app.
 */
public class ReviewEditButton extends ReviewMenuButton {
    private static final String TAG = ReviewEditButton.class.getSimpleName();

    public ReviewEditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RotatableDialog select() {
        AutoReviewWindow.launchEditor(getActivity(), mReviewScreen.mUri, mReviewScreen.mMime);
        return null;
    }
}
