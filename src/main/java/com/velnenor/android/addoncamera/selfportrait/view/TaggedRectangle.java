package com.velnenor.android.addoncamera.selfportrait.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.utility.RotationUtil;
import com.velnenor.android.addoncamera.selfportrait.R;

/**
 * The rectangle on one detected face, tagged with the face's UUID. It fills the focus rectangle
 * area and places its frame on the face, in view coordinates; only touches on the frame are taken.
 * A smile gauge beside the face shows the smile score and the level that takes the picture.
 */
public class TaggedRectangle extends Rectangle {
    private static final String TAG = TaggedRectangle.class.getSimpleName();

    /** The smile score of a full gauge. */
    private static final int MAX_SMILE_SCORE = 100;

    /** The frame placed on the face. */
    private View mRect;

    /** The image of the frame: white, yellow (chosen face) or green (focused). */
    private ImageView mRectImage;

    private View mSmileGauge;

    private View mSmileScore;

    private View mSmileThreshold;

    private final Rect mFaceRect = new Rect();

    private int mCenterX;

    private int mCenterY;

    private int mWidth;

    private int mHeight;

    /** The preview area; the smile gauge is kept inside it. Null until it is set. */
    private Rect mDisplayRect;

    private String mUuid;

    private boolean mIsUpdated = false;

    public TaggedRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRect = findViewById(R.id.rect);
        mRectImage = (ImageView) findViewById(R.id.rect_image);
        mSmileGauge = findViewById(R.id.smile_gauge_frame);
        mSmileScore = findViewById(R.id.smile_gauge_score);
        mSmileThreshold = findViewById(R.id.smile_gauge_threshold);
    }

    /**
     * Makes the rectangle ready for a face: no face tagged, hidden.
     *
     * @param drawableId the image of the frame, or 0 for none.
     */
    public void prepare(int drawableId) {
        mUuid = null;
        mIsUpdated = false;
        changeRectangleResource(drawableId);
        hide();
    }

    public void setRectSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        updateRect();
    }

    public void setRectCenter(int x, int y) {
        mCenterX = x;
        mCenterY = y;
        updateRect();
    }

    /**
     * @return the face area in view coordinates.
     */
    public Rect getFaceRect() {
        return new Rect(mFaceRect);
    }

    /**
     * @return the UUID of the face this rectangle shows, or null before a face is tagged.
     */
    public String getUuid() {
        return mUuid;
    }

    public void startRectanglePressAnimation() {
        mRect.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.tagged_rectangle_press));
    }

    /**
     * Plays the appearing of the frame, upright for the orientation.
     *
     * @param orientation 1 when the device is held in portrait, 2 in landscape.
     */
    public void startRectangleAnimation(int orientation) {
        mRect.setRotation(RotationUtil.getAngle(orientation));
        mRect.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.tagged_rectangle_show));
    }

    /**
     * Tags the rectangle with a face.
     *
     * @param uuid the UUID of the face.
     * @param orientation 1 when the device is held in portrait, 2 in landscape.
     */
    public void updateTaggedRectangle(String uuid, int orientation) {
        mUuid = uuid;
        mRect.setRotation(RotationUtil.getAngle(orientation));
    }

    public void clearUpdated() {
        mIsUpdated = false;
    }

    public void setUpdated() {
        mIsUpdated = true;
    }

    /**
     * @return true if the rectangle was given a face since clearUpdated().
     */
    public boolean isUpdate() {
        return mIsUpdated;
    }

    public void hide() {
        mRect.clearAnimation();
        setVisibility(View.INVISIBLE);
    }

    /**
     * @param drawableId the image of the frame, or 0 for none.
     */
    public void changeRectangleResource(int drawableId) {
        if (drawableId == 0) {
            mRectImage.setBackground(null);
        } else {
            mRectImage.setBackgroundResource(drawableId);
        }
    }

    /**
     * @param rect the preview area in view coordinates.
     */
    public void setDisplayRect(Rect rect) {
        mDisplayRect = new Rect(rect);
    }

    /**
     * Places the smile gauge at the right of the face, vertically centred and kept inside the
     * preview area, upright for the orientation.
     *
     * @param orientation 1 when the device is held in portrait, 2 in landscape.
     */
    public void setSmileGaugesPosition(int left, int top, int right, int bottom, int orientation) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSmileGauge.getLayoutParams();
        int x = right + params.width;
        int y = (top + bottom) / 2 - params.height / 2;
        if (mDisplayRect != null) {
            x = Math.max(mDisplayRect.left, Math.min(x, mDisplayRect.right - params.width));
            y = Math.max(mDisplayRect.top, Math.min(y, mDisplayRect.bottom - params.height));
        }
        params.leftMargin = x;
        params.topMargin = y;
        mSmileGauge.setLayoutParams(params);
        mSmileGauge.setRotation(RotationUtil.getAngle(orientation));
    }

    /**
     * Fills the gauge from the bottom in proportion to the score (0 to 100).
     */
    public void setSmileScore(int score) {
        int clipped = Math.max(0, Math.min(score, MAX_SMILE_SCORE));
        FrameLayout.LayoutParams gauge = (FrameLayout.LayoutParams) mSmileGauge.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSmileScore.getLayoutParams();
        params.height = gauge.height * clipped / MAX_SMILE_SCORE;
        mSmileScore.setLayoutParams(params);
    }

    public void setSmileGaugeVisibility(int visibility) {
        mSmileGauge.setVisibility(visibility);
    }

    /**
     * Marks on the gauge the smile level that takes the picture.
     *
     * @param dimenId the height of the level above the bottom of the gauge, or -1 for no level.
     */
    public void setSmileLevel(int dimenId) {
        if (dimenId > 0) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) mSmileThreshold.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelSize(dimenId);
            mSmileThreshold.setLayoutParams(params);
            mSmileThreshold.setVisibility(View.VISIBLE);
        } else {
            mSmileThreshold.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isOnRectangle(float x, float y) {
        return mFaceRect.contains((int) x, (int) y);
    }

    private void updateRect() {
        mFaceRect.set(mCenterX - mWidth / 2, mCenterY - mHeight / 2,
                mCenterX - mWidth / 2 + mWidth, mCenterY - mHeight / 2 + mHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRect.getLayoutParams();
        params.width = mWidth;
        params.height = mHeight;
        params.leftMargin = mFaceRect.left;
        params.topMargin = mFaceRect.top;
        mRect.setLayoutParams(params);
    }
}
