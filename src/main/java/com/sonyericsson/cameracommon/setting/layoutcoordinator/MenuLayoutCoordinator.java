package com.sonyericsson.cameracommon.setting.layoutcoordinator;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.sonyericsson.cameracommon.setting.dialog.SettingTabDialogBasic;
import com.sonyericsson.cameracommon.utility.RotationUtil;

/**
 * Coordinator for the layout which is related to the dialog open directly from menu.
 */
public class MenuLayoutCoordinator implements LayoutCoordinator {
    private final SettingTabDialogBasic mView;
    /** The rectangle which represent dialog position and size. */
    public Rect mDialogRect;
    /**
     * Kept by reference, so any later change the caller makes to this rect moves the next layout.
     */
    private final Rect mContainerRect;
    private int mDialogWidth;
    private int mDialogHeight;

    /**
     * Constructor of MenuLayoutCoordinator.
     * @param view the view which is a target of the coordination.
     * @param containerRect the maximum area where the dialog can be settled.
     */
    public MenuLayoutCoordinator(SettingTabDialogBasic view, Rect containerRect) {
        mView = view;
        mContainerRect = containerRect;
    }

    /**
     * Uses the size stored by coordinateSize(), so that must run first; otherwise width and height
     * are still 0.
     */
    @Override
    public void coordinatePosition(int orientationTag) {
        // Rotation is about the top-left corner, so the corner set below is the rotation origin.
        mView.setPivotX(0);
        mView.setPivotY(0);
        mView.setRotation(RotationUtil.getAngle(orientationTag));
        if (orientationTag == 1) { // Portrait.
            // LEFT
            mView.setLeft(mContainerRect.left);
            // RIGHT
            mView.setRight(mContainerRect.left + mDialogWidth);
            // TOP
            mView.setTop((int)(mContainerRect.top + mDialogWidth +
                    (mContainerRect.height() - mDialogWidth) / 2f));
            // BOTTOM
            mView.setBottom((int)(mContainerRect.top + mDialogWidth +
                    (mContainerRect.height() - mDialogWidth) / 2f) + mDialogHeight);
            // Width and height are swapped here because of the rotation; the width runs upward
            // from getY().
            mDialogRect = new Rect((int)mView.getX(), (int)mView.getY() - mDialogWidth,
                    (int)mView.getX() + mDialogHeight, (int)mView.getY());
        } else { // Here only the case of orientation is LANDS.
            // LEFT
            mView.setLeft(mContainerRect.left);
            // RIGHT
            mView.setRight(mContainerRect.left + mDialogWidth);
            // TOP
            mView.setTop((int)(mContainerRect.top + (mContainerRect.height() - mDialogHeight) / 2f));
            // BOTTOM
            mView.setBottom(
                    (int)(mContainerRect.top + (mContainerRect.height() - mDialogHeight) / 2f) +
                            mDialogHeight);
            // In landscape the dialog is centred vertically in the container and is not rotated
            // out of place.
            mDialogRect = new Rect((int)mView.getX(), (int)mView.getY(),
                    (int)mView.getX() + mDialogWidth, (int)mView.getY() + mDialogHeight);
        }
    }

    @Override
    public void coordinateSize(int orientationTag) {
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        // In portrait the container's width and height swap roles, because the dialog is drawn
        // rotated.
        int containerHeight = getContainerHeight(orientationTag);
        int containerWidth = getContainerWidth(orientationTag);
        mView.setNumColumns(1);
        layoutParams.height = mView.computeHeight(containerHeight);
        layoutParams.width = mView.computeWidth(containerWidth);
        mDialogWidth = layoutParams.width;
        mDialogHeight = layoutParams.height;
    }

    private int getContainerHeight(int orientationTag) {
        if (orientationTag == 1) {
            return mContainerRect.width();
        } else {
            // orientation is Landscape.
            return mContainerRect.height();
        }
    }

    private int getContainerWidth(int orientationTag) {
        if (orientationTag == 1) {
            return mContainerRect.height();
        } else {
            // orientation is Landscape.
            return mContainerRect.width();
        }
    }

    @Override
    public Rect getDialogRect() {
        return mDialogRect;
    }

}
