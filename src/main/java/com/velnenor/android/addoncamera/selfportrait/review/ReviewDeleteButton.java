/*
 * Asks the user to confirm deleting the reviewed picture, and logs a delete event as soon as the
 * confirmation opens, whatever the user then picks. One DeleteListener serves as both the
 * confirm-click and the dismiss callback of the popup. The confirming click deletes the picture's
 * content URI and reports the outcome to the review screen. The later dismiss returns to the view
 * finder only after a confirmed delete.
 */
package com.velnenor.android.addoncamera.selfportrait.review;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;

import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.util.LocalEasyTrackerUtil;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;

/**
 * The REVIEW button that deletes the picture once the user confirms, reports the deletion and
 * closes the review.
 */
public class ReviewDeleteButton extends ReviewMenuButton {
    private static final String TAG = ReviewDeleteButton.class.getSimpleName();

    public ReviewDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RotatableDialog select() {
        LocalEasyTrackerUtil.sendEventReview(Event.ReviewActions.DELETE,
                mReviewScreen.getStyleIdFromUri());
        // The URI is captured now, so the listener deletes the picture shown when the popup
        // opened, even if the screen's URI changes later.
        DeleteListener listener = new DeleteListener(mReviewScreen, mReviewScreen.mUri);
        RotatableDialog dialog = getActivity().getMessagePopup().showErrorOkAndCancelExit(
                R.string.cam_strings_file_delete_confirm_title_txt,
                true,
                R.string.cam_strings_file_delete_confirm_txt,
                R.string.cam_strings_file_delete_confirm_title_txt,
                listener,
                R.string.cam_strings_cancel_txt,
                null,
                listener,
                null);
        mReviewScreen.setCurrentDialog(dialog);
        return dialog;
    }

    /**
     * Deletes on the confirming button. The review closes only once the confirmation has gone,
     * so that closing it does not dismiss the confirmation a second time.
     */
    private class DeleteListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {
        private final ReviewScreen mScreen;
        private final Uri mUri;
        private boolean mIsDeleteSelected = false;

        DeleteListener(ReviewScreen screen, Uri uri) {
            mScreen = screen;
            mUri = uri;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Set before the delete, so the dismiss closes the review whether or not a row was
            // removed.
            mIsDeleteSelected = true;
            // True only when the resolver reports at least one deleted row; zero rows gives false.
            boolean result = getContext().getContentResolver().delete(mUri, null, null) > 0;
            mScreen.getContentResolverUtilListener().onDeleted(result, mUri);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // A cancel or back press leaves the flag false, so the review stays open.
            if (mIsDeleteSelected) {
                mScreen.backToViewFinder();
            }
        }
    }
}
