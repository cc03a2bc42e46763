/*
 * Shows a captured picture for review with its edit, share and delete buttons. onFinishInflate
 * must run first, since it finds the image view and collects the three buttons that setupScreen,
 * setOrientation and the show and hide calls use. setupScreen works out the picture's size after
 * rotation, sizes the image view, then loads, scales and, for the front camera, mirrors the
 * bitmap, and keeps the uri and mime type. setOrientation re-runs the layout and turns the image
 * and every button to the new angle. At most one dialog is tracked at a time, and
 * getStyleIdFromUri reads the uri that setupScreen stored.
 */
package com.velnenor.android.addoncamera.selfportrait.review;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.mediasaving.ContentResolverUtilListener;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.sonyericsson.cameracommon.utility.ImageLoader;
import com.sonyericsson.cameracommon.utility.RotationUtil;
import com.sonyericsson.cameracommon.viewfinder.LayoutDependencyResolver;
import com.velnenor.android.addoncamera.selfportrait.CameraSize;
import com.velnenor.android.addoncamera.selfportrait.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("javadoc")
public abstract class ReviewScreen extends FrameLayout {
    private static final String TAG = ReviewScreen.class.getSimpleName();

    protected ImageView mPictureImage; // NOPMD
    protected List<ReviewMenuButton> mButtonList; // NOPMD
    private RotatableDialog mDialog;

    protected String mMime;
    protected Uri mUri;

    private int mDisplayOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Starts empty, so a layout done before setupScreen gets zero width and height from it.
     */
    private Rect mOrientedPictureSize = new Rect();

    public ReviewScreen(Context context) {
        super(context);
    }

    public ReviewScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReviewScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPictureImage = (ImageView) findViewById(R.id.auto_review_picture_image);

        mButtonList = new ArrayList<ReviewMenuButton>();

        ReviewMenuButton editIcon = (ReviewMenuButton) findViewById(R.id.auto_review_edit);
        mButtonList.add(editIcon);

        ReviewMenuButton shareIcon = (ReviewMenuButton) findViewById(R.id.auto_review_share);
        mButtonList.add(shareIcon);

        ReviewMenuButton deleteIcon = (ReviewMenuButton) findViewById(R.id.auto_review_delete);
        mButtonList.add(deleteIcon);

        View autoReviewIcons = findViewById(R.id.auto_review_right);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)autoReviewIcons.getLayoutParams();
        // Sets the right margin of the icon column to the navigation bar height, moving the icons
        // left by that amount.
        lp.setMargins(0, 0, LayoutDependencyResolver.getNavigationBarHeight(getContext()), 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when onFinishInflate never ran; once cleared, later show, hide and setOrientation
        // calls no longer touch any button.
        if (mButtonList != null) {
            mButtonList.clear();
        }
    }

    @SuppressWarnings("deprecation")
    public boolean setupScreen(final Uri uri, final String mimeType, final Rect pictureRect,
            final int rotation, final int cameraId) {

        Rect surfaceRect = CameraSize.getSurfaceRect(pictureRect);
        // At 90 or 270 degrees the width and height swap, so a 1280x720 surface becomes 720x1280.
        if (rotation == 0 || rotation == 180) {
            mOrientedPictureSize = new Rect(surfaceRect);
        } else {
            mOrientedPictureSize = new Rect(0, 0, surfaceRect.height(), surfaceRect.width());
        }
        // The layout is updated before loading, so it still changes even when loading fails and
        // false is returned.
        updatePictureImageLayout(mDisplayOrientation, mOrientedPictureSize);

	    // load original image
	    ImageLoader loader = new ImageLoader(getContext(), uri, rotation);
		Bitmap orgImage = loader.load();

		// nothing to show if the image could not be loaded
		if (orgImage == null) {
		    // mUri and mMime keep their earlier values on this path.
		    return false;
		}

		// create scaled captured image.
		Bitmap scaledImage = Bitmap
				.createScaledBitmap(orgImage, mOrientedPictureSize.width(), mOrientedPictureSize.height(), false);
		// The front camera gets a horizontally flipped copy. The scaled source is recycled only after
		// the copy has been made from it.
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) { // create mirror bitmap for front camera image
			Matrix matrix = new Matrix();
			matrix.postScale(-1f, 1f);

			Bitmap reflectionImage = Bitmap.createBitmap(scaledImage, 0, 0,
					scaledImage.getWidth(), scaledImage.getHeight(), matrix,
					false);
			scaledImage.recycle();
			mPictureImage.setImageBitmap(reflectionImage);
		} else {
			mPictureImage.setImageBitmap(scaledImage);
		}		
		// The uri and mime type are stored only after a bitmap has been set.
		mUri = uri;
		mMime = mimeType;

        return true;


    }

    public void showScreen() {
        setVisible(true);
    }

    public void hideScreen() {
        setVisible(false);
    }

    private void setVisible(boolean isVisible) {
        // INVISIBLE hides the views but keeps their layout space, unlike GONE.
        int visibility = isVisible ? VISIBLE : INVISIBLE;
        this.setVisibility(visibility);
        for (ReviewMenuButton button : mButtonList) {
            button.setVisibility(visibility);
        }
    }


    public void setOrientation(final int orientation) {
        mDisplayOrientation = orientation;
        updatePictureImageLayout(mDisplayOrientation, mOrientedPictureSize);
        // The same angle goes to the picture and to each button, so they all turn together.
        final float degree = RotationUtil.getAngle(orientation);

        mPictureImage.setRotation(degree);
        for (ReviewMenuButton button : mButtonList) {
            button.setRotation(degree);
        }
    }

    public void updatePictureImageLayout(final int displayOrientation,
            final Rect orientedPictureSize) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPictureImage
                .getLayoutParams();
        // In portrait the width comes from this view's own height and the height from the picture.
        // In landscape the width comes from the picture and the height from this view. getHeight()
        // is zero before the first layout pass.
        if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = getHeight();
            lp.height = orientedPictureSize.height();
            if(orientedPictureSize.width() < orientedPictureSize.height()) {
                lp.gravity = Gravity.CENTER;
            } else {
                lp.gravity = Gravity.CENTER;
            }
        } else {
            lp.width = orientedPictureSize.width();
            lp.height = getHeight();
            // In landscape a tall picture, such as 720x1280, is centred, while a wide one is
            // aligned to the left.
            if (orientedPictureSize.width() < orientedPictureSize.height()) {
                lp.gravity = Gravity.CENTER;
            } else {
                lp.gravity = Gravity.LEFT;
            }
        }

        mPictureImage.setLayoutParams(lp);
    }

    public abstract void backToViewFinder();

    protected void cancelDialog() {
        // The dismiss listener is removed first, so dismissing here does not run it.
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Any dialog already tracked is dismissed before the new one replaces it.
     */
    protected void setCurrentDialog(final RotatableDialog dialog) {
        cancelDialog();
        mDialog = dialog;
    }

    public abstract ContentResolverUtilListener getContentResolverUtilListener();

    /**
     * Looks up the file path of mUri and returns the lower-cased text after the first
     * "beauty_style_" with ".jpg" removed. For example, ".../img_beauty_style_soft.jpg" gives
     * "soft". A failed query, a missing row or a path without the marker gives "".
     */
    public String getStyleIdFromUri() {
        String script = null;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContext().getContentResolver().query(mUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // Any exception here, such as a null cursor or an empty result, leaves script null.
            script = cursor.getString(column_index).toLowerCase();
        } catch (Exception e) {
            // just fall through
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        String[] splitStr = null;

        if (script != null) {
            splitStr = script.split("beauty_style_");
        }

        if (splitStr != null && splitStr.length > 1 && splitStr[1] != null ) {
            return splitStr[1].replace(".jpg", "");
        }

        return "";
    }
}
