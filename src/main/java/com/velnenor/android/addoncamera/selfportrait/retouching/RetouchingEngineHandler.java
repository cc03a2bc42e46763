package com.velnenor.android.addoncamera.selfportrait.retouching;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.sonyericsson.cameracommon.mediasaving.TakenStatus;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.selfportrait.retouching.picture.PictureRetoucher;
import com.velnenor.android.addoncamera.selfportrait.retouching.preview.PreviewRetoucher;
import com.velnenor.android.addoncamera.selfportrait.retouching.preview.SurfaceViewRenderer;

import java.util.Collections;
import java.util.List;

/**
 * Handles all XPERIA&#8482; retouching engine components.
 * It consists of 4 parts.
 * <ul>
 * <li>A RetouchingEngine that processes the retouchings.</li>
 * <li>A PreviewRetoucher that retouches all preview images.</li>
 * <li>A PictureRetoucher that retouches all picture images.</li>
 * <li>The {@code SurfaceViewRenderer}.</li>
 * </ul>
 */
public class RetouchingEngineHandler {

    private static final String TAG = RetouchingEngineHandler.class.getSimpleName();

    /**
     * One renderer for the handler's whole lifetime; prepare and update only point it at a new
     * surface and geometry.
     */
    private final SurfaceViewRenderer mSurfaceRenderer = new SurfaceViewRenderer();
    private SurfaceHolder mSurfaceHolder = null;

    private SelfPortraitActivity mCameraActivity;
    private RetouchingEngine mRetouchingEngine;
    private RetouchingMode mRetouchingMode;
    private PreviewRetoucher mPreviewRetoucher = null;
    private PictureRetoucher mPictureRetoucher = null;
    private RetouchingModeChangedListener mOnRetouchingModeChangedCallback = null;
    /**
     * Set only by prepareStartLiveBeautyViewFinder and never cleared, not even by release.
     */
    private boolean mIsAlreadyPrepared = false;
    private StateMachineController mStateMachine;

    /**
     * A static interface class for the call back method.
     */
    public static interface RetouchingModeChangedListener {
        /**
         * Callback function when Retouching mode changed.
         *
         * @param nextRetouchingMode This will be the next retouching mode.
         */
        public void onRetouchingModeChanged(RetouchingMode nextRetouchingMode);
    }

    /**
     * The constructor of {@code RetouchingEngineHandler}.
     *
     */
    public RetouchingEngineHandler(SelfPortraitActivity activity) {
        mCameraActivity = activity;
        mRetouchingEngine = new RetouchingEngine(activity);
        // Throws if the engine reports no styles. The handler's mode starts as the default.
        mRetouchingMode = mRetouchingEngine.getDefaultRetouchingMode();
    }

    public void setStateMachine(StateMachineController stateMachine) {
        mStateMachine = stateMachine;
    }

    /**
     * Clears the retouching engine.
     */
    public void clear() {
        mRetouchingEngine.clear();
    }

    /**
     * Releases the retouchers, mRetouchingEngine, mSurfaceRenderer and CallBack.
     */
    public void release() {
        // The retouchers are released before the engine they both hold. The preview retoucher's
        // state machine is detached first.
        if (mPreviewRetoucher != null) {
            mPreviewRetoucher.setStateMachine(null);
            mPreviewRetoucher.release();
            mPreviewRetoucher = null;
        }
        if (mPictureRetoucher != null) {
            mPictureRetoucher.release();
            mPictureRetoucher = null;
        }
        if (mRetouchingEngine != null) {
            mRetouchingEngine.release();
            mRetouchingEngine = null;
        }
        if (mSurfaceRenderer != null) {
            // Only the surface is detached; the renderer object itself is kept.
            mSurfaceRenderer.unsetSurface();
            mSurfaceHolder = null;
        }
        mOnRetouchingModeChangedCallback = null;
    }

    /**
     * @see PreviewRetoucher#getCurrentPreviewFrameBuffer()
     */
    public byte[] getCurrentPreviewFrameBuffer() {
        // Valid only after prepare or update has created the preview retoucher. After release this
        // throws NullPointerException, as do the other delegating methods below.
        return mPreviewRetoucher.getCurrentPreviewFrameBuffer();
    }

    /**
     * @see PreviewRetoucher#getNextPreviewFrameBuffer()
     */
    public byte[] getNextPreviewFrameBuffer() {
        return mPreviewRetoucher.getNextPreviewFrameBuffer();
    }

    /**
     *
     * @see PreviewRetoucher#switchPreviewFrameBuffer()
     */
    public void switchPreviewFrameBuffer() {
        mPreviewRetoucher.switchPreviewFrameBuffer();
    }

    /**
     * Prepare the Live-beautify viewfinder mode. Besides preparing
     * {@link #mPreviewRetoucher} ,
     * {@link #mPictureRetoucher} ,
     * mSurfaceRenderer and
     * {@link #mRetouchingEngine}
     * also set the default retouching mode for the {#mRetouchingEngine}.
     *
     * @param previewDataSize Preview data size for {@link PreviewRetoucher}.
     * @param pictureDataSize Picture data size for {@link PictureRetoucher}.
     * @param surfaceHolder Surface holder.
     * @param mirror Whether the preview is mirrored.
     * @param onRetouchingModeChangedCallback Live effect callback.
     */
    public void prepareStartLiveBeautyViewFinder(Rect previewDataSize,
            Rect pictureDataSize, SurfaceHolder surfaceHolder, boolean mirror,
            RetouchingModeChangedListener onRetouchingModeChangedCallback) {

        mSurfaceHolder = surfaceHolder;
        // The renderer is configured before it is handed to the new preview retoucher.
        mSurfaceRenderer.setSurface(mSurfaceHolder.getSurface());
        // The buffers match the preview frame size, in NV21 layout.
        mSurfaceRenderer.setBuffersGeometry(previewDataSize.width(), previewDataSize.height(),
                ImageFormat.NV21);
        mSurfaceRenderer.setMirrored(mirror);
        // The engine is reset to the default mode, but the handler's mRetouchingMode keeps its
        // value, unlike in update.
        mRetouchingEngine.setRetouchingMode(getDefaultRetouchingMode());

        mPreviewRetoucher = new PreviewRetoucher(previewDataSize, mSurfaceRenderer);
        // setStateMachine must be called before this to reach the retoucher; a later call only
        // stores it here.
        mPreviewRetoucher.setStateMachine(mStateMachine);
        mPreviewRetoucher.setRetouchingEngine(mRetouchingEngine);

        mPictureRetoucher = new PictureRetoucher(mCameraActivity, pictureDataSize);
        mPictureRetoucher.setRetouchingEngine(mRetouchingEngine);

        mOnRetouchingModeChangedCallback = onRetouchingModeChangedCallback;
        mIsAlreadyPrepared = true;
    }

    public boolean isPrepared() {
        return mIsAlreadyPrepared;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    /**
     * Get the Preview data size for {@link PreviewRetoucher}.
     *
     * @return Preview data size.
     */
    public Rect getPreviewSize() {
        return mPreviewRetoucher.getPreviewSize();
    }

    /**
     * Get the Picture data size for {@link PictureRetoucher}.
     *
     * @return Picture data size.
     */
    public Rect getPictureSize() {
        return mPictureRetoucher.getPictureSize();
    }

    /**
     * @see PreviewRetoucher#requestRetouchingOnFrame(byte[], int)
     */
    public void requestRetouchingOnFrame(byte[] data, int orientation) {
        mPreviewRetoucher.requestRetouchingOnFrame(data, orientation);
    }

    public boolean isNowRendering() {
        // False before prepare and after release, when no preview retoucher exists.
        return mPreviewRetoucher != null ? mPreviewRetoucher.isRenderingThreadAlive() : false;
    }

    public void waitForFinishRendering() {
        if (mPreviewRetoucher != null) {
            // Does nothing when no preview retoucher exists.
            mPreviewRetoucher.stopRendering();
        }
    }

    /**
     * @see PictureRetoucher#requestRetouchingOnPicture(byte[], TakenStatus, int,
     * PictureRetoucher.PictureRetouchingCompletedListener)
     */
    public void requestOneShotRetouchingOnVanillaJpegPicture(byte[] vanillaJpegData,
            TakenStatus status, int orientation,
            PictureRetoucher.PictureRetouchingCompletedListener pictureRetouchingCompletedListener) {
        mPictureRetoucher.requestRetouchingOnPicture(vanillaJpegData, status, orientation,
                pictureRetouchingCompletedListener);
    }

    /**
     * See {@link PreviewRetoucher#setDirectlyDraw(boolean)}
     *
     */
    public void setDirectlyDraw(boolean directlyDraw) {
        mPreviewRetoucher.setDirectlyDraw(directlyDraw);
    }

    /**
     * Set a new retouching mode if it is not the mode already used. Turns off
     * direct drawing and calls
     * {@link RetouchingModeChangedListener#onRetouchingModeChanged(RetouchingMode)}.
     *
     * @param retouchingMode New retouching mode.
     */
    public void setRetouchingMode(RetouchingMode retouchingMode) {
        // Passing the instance already in use does nothing. Any other instance is applied and
        // reported.
        if (mRetouchingMode != retouchingMode) {
            mRetouchingMode = retouchingMode;
            mRetouchingEngine.setRetouchingMode(retouchingMode);
            // Needs a prepared handler, because both the preview retoucher and the callback are
            // used here.
            setDirectlyDraw(false);
            mOnRetouchingModeChangedCallback.onRetouchingModeChanged(retouchingMode);
        }
    }

    /**
     * Releases the current PreviewRetoucher and PictureRetoucher. Then
     * reconfigures {@link #mSurfaceRenderer}, reapplies the selected mode and
     * creates new {@link #mPreviewRetoucher} and {@link #mPictureRetoucher}.
     */
    public void update(Rect previewSize, Rect pictureSize,
            SurfaceHolder surfaceHolder, boolean mirror) {
        // The old retouchers are released before new ones are built. Their state machine is not
        // detached here, unlike in release.
        if (mPreviewRetoucher != null) {
            mPreviewRetoucher.release();
            mPreviewRetoucher = null;
        }

        if (mPictureRetoucher != null) {
            mPictureRetoucher.release();
            mPictureRetoucher = null;
        }

        // The callback and the prepared flag are left as they are, so this relies on an earlier
        // prepareStartLiveBeautyViewFinder for them.
        mSurfaceHolder = surfaceHolder;
        mSurfaceRenderer.setSurface(mSurfaceHolder.getSurface());
        mSurfaceRenderer.setBuffersGeometry(previewSize.width(), previewSize.height(),
                ImageFormat.NV21);
        mSurfaceRenderer.setMirrored(mirror);
        // Reapplies the handler's selected mode, so a mode chosen before the update survives it.
        mRetouchingEngine.setRetouchingMode(mRetouchingMode);

        mPreviewRetoucher = new PreviewRetoucher(previewSize, mSurfaceRenderer);
        mPreviewRetoucher.setStateMachine(mStateMachine);
        mPreviewRetoucher.setRetouchingEngine(mRetouchingEngine);

        mPictureRetoucher = new PictureRetoucher(mCameraActivity, pictureSize);
        mPictureRetoucher.setRetouchingEngine(mRetouchingEngine);
    }

    public void setRetouchingFaces(int[] faceList) {
        mPreviewRetoucher.setFaceIndexes(faceList);
    }

    /**
     * @see RetouchingEngine#getOptions(int)
     */
    public List<RetouchingMode> getOptions(int orientation) {
        // The engine is null after release. These getters then return an empty list, 0 or null
        // instead of throwing.
        if (mRetouchingEngine == null) {
            CameraLogger.d(TAG, "RetouchingEngine has been released.");
            return Collections.emptyList();
        }

        return mRetouchingEngine.getOptions(orientation);
    }

    /**
     * @see RetouchingEngine#getNbrOfSupportedModes()
     */
    public int getNbrOfSupportedModes() {
        if (mRetouchingEngine == null) {
            CameraLogger.d(TAG, "RetouchingEngine has been released.");
            return 0;
        }

        return mRetouchingEngine.getNbrOfSupportedModes();
    }

    /**
     * Gets the default retouching mode.
     *
     * @return The default retouching mode.
     * @see RetouchingEngine#getDefaultRetouchingMode()
     */
    public RetouchingMode getDefaultRetouchingMode() {
        if (mRetouchingEngine == null) {
            CameraLogger.d(TAG, "RetouchingEngine has been released.");
            return null;
        }

        return mRetouchingEngine.getDefaultRetouchingMode();
    }
}
