package com.velnenor.android.addoncamera.selfportrait.review;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.cameracommon.mediasaving.ContentResolverUtilListener;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.R;

/**
 * The review window shown after a capture: the picture with its edit, share and delete buttons.
 * It closes on a tap, after its duration, after a delete, or when it is hidden.
 */
public class AutoReviewWindow extends ReviewScreen {
    private static final String TAG = AutoReviewWindow.class.getSimpleName();

    private ReviewWindowListener mReviewWindowListener;

    private ContentResolverUtilListener mContentResolverUtilListener;

    /** How long the window stays open in ms; not positive means until the user closes it. */
    private int mDuration = 0;

    private boolean mIsOpened = false;

    /** Times the duration on the main thread; the window may be built on another thread. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mAutoCloseTask = new Runnable() {
        @Override
        public void run() {
            backToViewFinder();
        }
    };

    public AutoReviewWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToViewFinder();
            }
        });
    }

    /**
     * Hands a picture to an editor app.
     *
     * @param activity the activity that starts the editor.
     * @param uri the picture.
     * @param mimeType the picture's MIME type.
     */
    public static void launchEditor(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.edit_activity_fade_in,
                    R.anim.edit_activity_fade_out);
        } catch (ActivityNotFoundException e) {
            CameraLogger.e(TAG, "No editor for " + uri, e);
        }
    }

    /**
     * @param millis how long the window stays open after it opens; not positive means until the
     *            user closes it.
     */
    public void setDuration(int millis) {
        mDuration = millis;
    }

    /**
     * Shows the picture, reports the opening to the listener and starts the duration.
     *
     * @return false if the picture cannot be loaded; the window then stays closed.
     */
    public boolean open(Uri uri, String mimeType, Rect pictureRect, int rotation,
            ReviewWindowListener listener, ContentResolverUtilListener contentResolverUtilListener,
            int cameraId) {
        if (!setupScreen(uri, mimeType, pictureRect, rotation, cameraId)) {
            CameraLogger.e(TAG, "Cannot load " + uri);
            return false;
        }
        mReviewWindowListener = listener;
        mContentResolverUtilListener = contentResolverUtilListener;
        for (ReviewMenuButton button : mButtonList) {
            button.setReviewScreen(this);
        }
        showScreen();
        mIsOpened = true;
        mReviewWindowListener.onReviewWindowOpen();

        mHandler.removeCallbacks(mAutoCloseTask);
        if (mDuration > 0) {
            mHandler.postDelayed(mAutoCloseTask, mDuration);
        }
        return true;
    }

    /**
     * Closes the window as backToViewFinder() does.
     */
    public void hide() {
        backToViewFinder();
    }

    /**
     * Closes the window with its dialog; the listener hears of it if the window was open.
     */
    @Override
    public void backToViewFinder() {
        mHandler.removeCallbacks(mAutoCloseTask);
        cancelDialog();
        hideScreen();
        if (mIsOpened) {
            mIsOpened = false;
            mReviewWindowListener.onReviewWindowClose();
        }
    }

    @Override
    public ContentResolverUtilListener getContentResolverUtilListener() {
        return mContentResolverUtilListener;
    }
}
