/*
 * Positions a single-column second-level dialog beside an anchor rectangle inside a container
 * rectangle, rotating it when the orientation tag is 1 (portrait) and treating any other tag as
 * landscape. coordinateSize must run before coordinatePosition, because it stores the width and
 * height that every positioning branch reads. coordinatePosition picks a mirrored or normal
 * placement from CommonUtility.isMirroringRequired and then records the on-screen bounds, which
 * getDialogRect returns.
 */
package com.sonyericsson.cameracommon.setting.layoutcoordinator;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.sonyericsson.cameracommon.setting.dialog.SettingDialogBasic;
import com.sonyericsson.cameracommon.utility.CommonUtility;
import com.sonyericsson.cameracommon.utility.RotationUtil;

/**
 * Coordinator for the layout which is related to the second extending dialog.
 */
public class SecondLayerLayoutCoordinator implements LayoutCoordinator {
    @SuppressWarnings("unused")
    private static final String TAG = SecondLayerLayoutCoordinator.class.getSimpleName();
    private final SettingDialogBasic mView;
    /** The rectangle which represent dialog position and size. */
    public Rect mDialogRect;
    private final Rect mContainerRect;
    /**
     * Read on every positioning call; in portrait its bottom is used as an offset from the
     * container's left edge and its width centres the dialog along the container height.
     */
    private final Rect mAnchorRect;

    /**
     * Zero until coordinateSize has run, so positioning before sizing places a zero-sized dialog.
     */
    private int mDialogWidth;
    private int mDialogHeight;

    /**
     * Constructor of SecondLayerLayoutCoordinator.
     * @param view the view which is a target of the coordination.
     * @param containerRect the maximum area where the dialog can be settled.
     * @param anchorRect the rectangle which represents relative position of
     * anchor view, e.g. another dialog.
     */
    public SecondLayerLayoutCoordinator(SettingDialogBasic view, Rect containerRect,
            Rect anchorRect) {
        mView = view;
        mContainerRect = containerRect;
        mAnchorRect = anchorRect;
    }

    @Override
    public void coordinatePosition(int orientationTag) {
        // A pivot of 0,0 makes the rotation turn the view about its top-left corner, which is why
        // the portrait rect below runs from Y minus the width up to Y.
        mView.setPivotX(0);
        mView.setPivotY(0);
        mView.setRotation(RotationUtil.getAngle(orientationTag));
        boolean isMirrored = CommonUtility.isMirroringRequired(mView.getContext());
        if (orientationTag == 1) { // Portrait.
            if (isMirrored) {
                setPositionPortraitForBiDi();
            } else {
                setPositionPortrait();
            }
            // Rotated, the dialog covers its height horizontally and its width vertically, ending
            // at the view's Y.
            mDialogRect = new Rect((int)mView.getX(), (int)mView.getY() - mDialogWidth,
                    (int)mView.getX() + mDialogHeight, (int)mView.getY());
        } else { // Here only the case of orientation is LANDS.
            if (isMirrored) {
                setPositionLandscapeForBiDi();
            } else {
                setPositionLandscape();
            }
            mDialogRect = new Rect((int)mView.getX(), (int)mView.getY(),
                    (int)mView.getX() + mDialogWidth, (int)mView.getY() + mDialogHeight);
        }
    }

    private void setPositionLandscape() {
        int overlapWidth = mView.getDialogEdgePadding();
        // The dialog starts overlapWidth above the anchor's bottom and stays there if its bottom
        // ends strictly above the container's bottom; otherwise it is pinned to the container
        // bottom. Example: anchor bottom 500, padding 10, height 300, container bottom 800 gives
        // 790 < 800, so top 490; with height 320, 810 fails, so top 480 and bottom 800.
        if (mAnchorRect.bottom - overlapWidth + mDialogHeight < mContainerRect.bottom) {
            // LEFT
            mView.setLeft(mAnchorRect.right - mDialogWidth);
            // RIGHT
            mView.setRight(mAnchorRect.right);
            // TOP
            mView.setTop(mAnchorRect.bottom - overlapWidth);
            // BOTTOM
            mView.setBottom(mAnchorRect.bottom - overlapWidth + mDialogHeight);
        } else {
            // LEFT
            mView.setLeft(mAnchorRect.right - mDialogWidth);
            // RIGHT
            mView.setRight(mAnchorRect.right);
            // TOP
            mView.setTop(mContainerRect.bottom - mDialogHeight);
            // BOTTOM
            mView.setBottom(mContainerRect.bottom);
        }
    }

    private void setPositionPortrait() {
        int overlapWidth = mView.getDialogEdgePadding();
        // The dialog's height is compared against the container's right edge because in portrait
        // it lies along the horizontal axis. Top is (container height minus anchor width) / 2 plus
        // the width, so by the rect in coordinatePosition the on-screen span starts at that
        // centred offset: container height 1000, anchor width 400, width 200 gives top 500 and a
        // span of 300 to 500.
        if (mContainerRect.left + mAnchorRect.bottom - overlapWidth + mDialogHeight <
                mContainerRect.right) {
            // LEFT
            mView.setLeft(mContainerRect.left + mAnchorRect.bottom - overlapWidth);
            // RIGHT
            mView.setRight(mContainerRect.left + mAnchorRect.bottom + mDialogWidth - overlapWidth);
            // TOP
            mView.setTop((mContainerRect.height() - mAnchorRect.width()) / 2
                    + mDialogWidth);
            // BOTTOM
            mView.setBottom((mContainerRect.height() - mAnchorRect.width()) / 2
                    + mDialogWidth + mDialogHeight);
        } else {
            // LEFT
            mView.setLeft(mContainerRect.right - mDialogHeight);
            // RIGHT
            mView.setRight(mContainerRect.right - mDialogHeight + mDialogWidth);
            // TOP
            mView.setTop((mContainerRect.height() - mAnchorRect.width()) / 2
                    + mDialogWidth);
            // BOTTOM
            mView.setBottom((mContainerRect.height() - mAnchorRect.width()) / 2
                    + mDialogWidth + mDialogHeight);
        }
    }

    private void setPositionLandscapeForBiDi() {
        int overlapWidth = mView.getDialogEdgePadding();
        // Same fit test as the normal landscape case, but the dialog aligns with the anchor's left
        // edge instead of its right edge.
        if (mAnchorRect.bottom - overlapWidth + mDialogHeight < mContainerRect.bottom) {
            // LEFT
            mView.setLeft(mAnchorRect.left);
            // RIGHT
            mView.setRight(mAnchorRect.left + mDialogWidth);
            // TOP
            mView.setTop(mAnchorRect.bottom - overlapWidth);
            // BOTTOM
            mView.setBottom(mAnchorRect.bottom - overlapWidth + mDialogHeight);
        } else {
            // LEFT
            mView.setLeft(mAnchorRect.left);
            // RIGHT
            mView.setRight(mAnchorRect.left + mDialogWidth);
            // TOP
            mView.setTop(mContainerRect.bottom - mDialogHeight);
            // BOTTOM
            mView.setBottom(mContainerRect.bottom);
        }
    }

    private void setPositionPortraitForBiDi() {
        int overlapWidth = mView.getDialogEdgePadding();
        // Top is placed a centred offset back from the container height instead: 1000 minus (1000
        // - 400) / 2 gives 700, so the on-screen span is 500 to 700 for a width of 200.
        if (mContainerRect.left + mAnchorRect.bottom - overlapWidth + mDialogHeight <
                mContainerRect.right) {
            // LEFT
            mView.setLeft(mContainerRect.left + mAnchorRect.bottom - overlapWidth);
            // RIGHT
            mView.setRight(mContainerRect.left + mAnchorRect.bottom + mDialogWidth - overlapWidth);
            // TOP
            mView.setTop(mContainerRect.height() - (mContainerRect.height()
                    - mAnchorRect.width()) / 2);
            // BOTTOM
            mView.setBottom(mContainerRect.height() - (mContainerRect.height()
                    - mAnchorRect.width()) / 2 + mDialogHeight);
        } else {
            // LEFT
            mView.setLeft(mContainerRect.right - mDialogHeight);
            // RIGHT
            mView.setRight(mContainerRect.right - mDialogHeight + mDialogWidth);
            // TOP
            mView.setTop(mContainerRect.height() - (mContainerRect.height()
                    - mAnchorRect.width()) / 2);
            // BOTTOM
            mView.setBottom(mContainerRect.height() - (mContainerRect.height()
                    - mAnchorRect.width()) / 2 + mDialogHeight);
        }
    }

    @Override
    public void coordinateSize(int orientationTag) {
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        int containerHeight = getContainerHeight(orientationTag);
        mView.setNumColumns(1);
        // The row count is taken from the container extent along the dialog's own height axis,
        // which getContainerHeight swaps in portrait.
        int numRows = mView.getNumRows(containerHeight);
        // The height is the smaller of the maximum height for those rows and computeHeight(1).
        layoutParams.height = Math.min(mView.computeMaxHeight(numRows),
                mView.computeHeight(1));
        layoutParams.width = mView.computeWidth(1);
        // Stored for the positioning methods, which never read the layout params.
        mDialogWidth = layoutParams.width;
        mDialogHeight = layoutParams.height;
    }

    /**
     * In portrait the rotated dialog's height runs along the container's width, so the two are
     * swapped.
     */
    private int getContainerHeight(int orientationTag) {
        if (orientationTag == 1) {
            return mContainerRect.width();
        } else {
            // orientation is Landscape.
            return mContainerRect.height();
        }
    }

    @Override
    public Rect getDialogRect() {
        // Null until coordinatePosition has run; a new rect replaces it on every call.
        return mDialogRect;
    }

}
