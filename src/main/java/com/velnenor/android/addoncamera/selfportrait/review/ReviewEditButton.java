/*
 * Logs an edit event with the picture's style ID, then has AutoReviewWindow launch an editor for
 * the review screen's URI and MIME type.
 */
package com.velnenor.android.addoncamera.selfportrait.review;

import android.content.Context;
import android.util.AttributeSet;

import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.velnenor.android.addoncamera.selfportrait.util.LocalEasyTrackerUtil;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;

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
        LocalEasyTrackerUtil.sendEventReview(Event.ReviewActions.EDIT,
                mReviewScreen.getStyleIdFromUri());
        AutoReviewWindow.launchEditor(getActivity(), mReviewScreen.mUri, mReviewScreen.mMime);
        // Editing happens in another app, so no dialog is returned.
        return null;
    }
}
