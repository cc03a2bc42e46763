package com.velnenor.android.addoncamera.selfportrait.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Converts between the camera's face space (-1000..1000 on both axes, the Camera.Face and
 * Camera.Area convention) and pixels of the view that shows the preview. The view shows the
 * preview mirrored for the front camera, turned by the display orientation and stretched to the
 * surface. Used on the main thread only.
 */
public class PositionConverter {
    @SuppressWarnings("unused")
    private static final String TAG = PositionConverter.class.getSimpleName();

    /**
     * Half the width and height of the face space.
     */
    private static final float DEVICE_HALF_SIZE = 1000f;

    private static PositionConverter sInstance;

    private boolean mMirror;
    private int mDisplayOrientation;
    private Rect mSurfaceRect = new Rect();
    private final Matrix mDeviceToView = new Matrix();
    private final Matrix mViewToDevice = new Matrix();

    private PositionConverter() {
    }

    public static synchronized PositionConverter getInstance() {
        if (sInstance == null) {
            sInstance = new PositionConverter();
        }
        return sInstance;
    }

    /**
     * Set up the conversion for the camera now in use.
     *
     * @param mirror true when the preview is shown mirrored (front camera).
     * @param displayOrientation the display orientation of the camera, in degrees.
     * @param surfaceRect the surface that shows the preview, in view pixels.
     * @param previewRect the preview size; the mapping does not depend on it (see setPreviewSize).
     */
    public void init(boolean mirror, int displayOrientation, Rect surfaceRect, Rect previewRect) {
        mMirror = mirror;
        mDisplayOrientation = displayOrientation;
        mSurfaceRect = new Rect(surfaceRect);
        updateMatrix();
    }

    /**
     * Change the surface size, keeping its position.
     */
    public void setSurfaceSize(int width, int height) {
        mSurfaceRect.right = mSurfaceRect.left + width;
        mSurfaceRect.bottom = mSurfaceRect.top + height;
        updateMatrix();
    }

    /**
     * Change the preview size. The face space covers the whole preview whatever its size, so the
     * mapping does not depend on it and nothing is kept.
     */
    public void setPreviewSize(int width, int height) {
    }

    /**
     * @param deviceRect a rectangle in face space; its edges may come in either order.
     * @return the same area in view pixels, left < right and top < bottom.
     */
    public Rect convertToView(Rect deviceRect) {
        return map(deviceRect, mDeviceToView);
    }

    /**
     * The inverse of convertToView.
     *
     * @param viewRect a rectangle in view pixels.
     * @return the same area in face space.
     */
    public Rect convertFaceToDevice(Rect viewRect) {
        return map(viewRect, mViewToDevice);
    }

    /**
     * Mirror first (the preview is mirrored before it is turned), then turn by the display
     * orientation, then stretch the 2000 x 2000 space over the surface and move it to the surface
     * position.
     */
    private void updateMatrix() {
        mDeviceToView.setScale(mMirror ? -1 : 1, 1);
        mDeviceToView.postRotate(mDisplayOrientation);
        mDeviceToView.postScale(mSurfaceRect.width() / (2 * DEVICE_HALF_SIZE),
                mSurfaceRect.height() / (2 * DEVICE_HALF_SIZE));
        mDeviceToView.postTranslate(mSurfaceRect.exactCenterX(), mSurfaceRect.exactCenterY());
        // A zero-sized surface has no inverse; the view-to-device matrix then stays as it was.
        mDeviceToView.invert(mViewToDevice);
    }

    private static Rect map(Rect src, Matrix matrix) {
        RectF rectF = new RectF(src);
        // mapRect returns the bounds of the mapped corners, so the result is sorted even when the
        // source edges are swapped or the mapping mirrors.
        matrix.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }
}
