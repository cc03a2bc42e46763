/*
 * Logs a share event with the picture's style ID. It then sends an ACTION_SEND intent carrying the
 * picture's URI as a stream, typed with its MIME type, through a chooser titled from a string
 * resource.
 */
package com.velnenor.android.addoncamera.selfportrait.review;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.util.LocalEasyTrackerUtil;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;

/**
 * The REVIEW button that offers the picture to the apps that can send it.
 */
public class ReviewShareButton extends ReviewMenuButton {
    private static final String TAG = ReviewShareButton.class.getSimpleName();

    public ReviewShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RotatableDialog select() {
        LocalEasyTrackerUtil.sendEventReview(Event.ReviewActions.SHARE,
                mReviewScreen.getStyleIdFromUri());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mReviewScreen.mMime);
        send.putExtra(Intent.EXTRA_STREAM, mReviewScreen.mUri);
        // The grant lets the chosen app read the content URI without holding its own permission
        // for it.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(Intent.createChooser(send,
                getResources().getText(R.string.cam_strings_file_share_title_txt)));
        // The chooser is a separate activity, so there is no dialog to return.
        return null;
    }
}
