package com.sonyericsson.cameracommon.contentsview;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents view: the thumbnail of the newest picture beside the capture button.
 * <p>
 * A capture first asks for a frame (a request id), then shows an early thumbnail made from the
 * taken JPEG with an insert animation, and binds the stored picture to the frame when it is saved.
 */
public class ContentsViewController {

    private static final String TAG = ContentsViewController.class.getSimpleName();

    private static final int NO_REQUEST = -1;

    private final Context mContext;

    private final View mContainer;

    private final ViewGroup mContentsView;

    private final ImageView mThumbnail;

    private final View mProgress;

    private View mEarlyThumbnail;

    private int mLastRequestId = NO_REQUEST;

    private int mPendingRequestId = NO_REQUEST;

    /**
     * Counts reloads and pauses; a load whose count is no longer current is dropped.
     */
    private int mLoadGeneration = 0;

    /**
     * @param context The current context.
     * @param container The contents_container view.
     */
    public ContentsViewController(Context context, View container) {
        mContext = context;
        mContainer = container;
        mContentsView = (ViewGroup) container.findViewById(R.id.contents_view);
        mThumbnail = (ImageView) container.findViewById(R.id.content_thumbnail);
        mProgress = container.findViewById(R.id.content_progress_bar);
    }

    /**
     * A new frame for a picture being taken, with a loading icon until it is stored.
     *
     * @return The request id of the frame.
     */
    public int createContentFrame() {
        return createFrame(true);
    }

    /**
     * A new frame for a picture being taken, without a loading icon.
     *
     * @return The request id of the frame.
     */
    public int createClearContentFrame() {
        return createFrame(false);
    }

    private int createFrame(boolean isLoadingIconRequired) {
        mLastRequestId++;
        mPendingRequestId = mLastRequestId;
        mProgress.setVisibility(isLoadingIconRequired ? View.VISIBLE : View.GONE);
        return mPendingRequestId;
    }

    /**
     * Shows the view over the current thumbnail until the picture is stored.
     */
    public void setEarlyThumbnailView(View view) {
        removeEarlyThumbnailView();
        mEarlyThumbnail = view;
        mContentsView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeEarlyThumbnailView() {
        if (mEarlyThumbnail != null) {
            mEarlyThumbnail.clearAnimation();
            mContentsView.removeView(mEarlyThumbnail);
            mEarlyThumbnail = null;
        }
    }

    public void startInsertAnimation(int requestId) {
        startInsertAnimation(requestId, null);
    }

    /**
     * Plays the insert animation of the early thumbnail of the frame; nothing happens when the
     * frame is not the newest or has no early thumbnail.
     */
    public void startInsertAnimation(int requestId, Animation.AnimationListener listener) {
        if (mEarlyThumbnail == null || requestId != mPendingRequestId) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.early_thumbnail_insert);
        animation.setAnimationListener(listener);
        mEarlyThumbnail.startAnimation(animation);
    }

    /**
     * Binds the stored picture to its frame. The early thumbnail becomes the thumbnail, or the
     * thumbnail is loaded from the picture when there is none. A frame that is no longer the
     * newest is ignored.
     */
    public void addContent(int requestId, Uri uri) {
        if (requestId != mPendingRequestId) {
            return;
        }
        mPendingRequestId = NO_REQUEST;
        mProgress.setVisibility(View.GONE);
        if (mEarlyThumbnail instanceof ImageView) {
            mThumbnail.setImageDrawable(((ImageView) mEarlyThumbnail).getDrawable());
            removeEarlyThumbnailView();
        } else {
            load(uri);
        }
    }

    /**
     * Drops pending frames, the early thumbnail and loads in progress.
     */
    public void pause() {
        mLoadGeneration++;
        mPendingRequestId = NO_REQUEST;
        mProgress.setVisibility(View.GONE);
        removeEarlyThumbnailView();
    }

    /**
     * Shows the newest picture of the media store, or nothing when there is none.
     */
    public void reload() {
        load(null);
    }

    public void hide() {
        mContainer.setVisibility(View.INVISIBLE);
    }

    public void show() {
        mContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the thumbnail off the UI thread.
     *
     * @param uri The picture, or null for the newest one.
     */
    private void load(final Uri uri) {
        final int generation = ++mLoadGeneration;
        final ContentResolver resolver = mContext.getContentResolver();
        final int size = mContext.getResources().getDimensionPixelSize(
                R.dimen.thumbnail_image_size);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] orientation = new int[1];
                Uri target = query(resolver, uri, orientation);
                final Bitmap bitmap = target == null ? null
                        : ThumbnailUtil.decodeThumbnail(read(resolver, target), orientation[0],
                                size);
                mThumbnail.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == mLoadGeneration) {
                            mThumbnail.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Finds the picture (the newest one when uri is null) and its orientation.
     *
     * @return The picture, or null when there is none.
     */
    private static Uri query(ContentResolver resolver, Uri uri, int[] orientation) {
        Cursor cursor = resolver.query(
                uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri,
                new String[] {MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.ORIENTATION},
                null, null, uri != null ? null : MediaStore.Images.ImageColumns.DATE_TAKEN
                        + " DESC, " + MediaStore.Images.ImageColumns._ID + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            orientation[0] = cursor.getInt(1);
            return uri != null ? uri : ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        } finally {
            cursor.close();
        }
    }

    private static byte[] read(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            CameraLogger.w(TAG, "Cannot read " + uri, e);
            return null;
        }
    }
}
