package com.velnenor.android.addoncamera.selfportrait.retouching.preview;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.selfportrait.retouching.FaceCallBack;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngine;
import com.velnenor.android.addoncamera.selfportrait.util.PositionConverter;

import java.util.List;

/**
 * Draws preview on the SurfaceView.
 */
public class PreviewRetoucher implements FaceCallBack {


    /**
     * NV21 fixes the ring buffer size through getBufferLength(). For example, a 640x480 preview
     * gives 640*480*12/8 = 460800 bytes per buffer.
     */
    private static final int PLATFORM_IMAGE_FORMAT = ImageFormat.NV21;

    public static final int PREVIEW_RING_BUFFER_NUM = 2;

    private static final String TAG = PreviewRetoucher.class.getSimpleName();

    private SurfaceViewRenderer mSurfaceViewRenderer = null;
    private RetouchingEngine mRetouchingEngine;
    private StateMachineController mStateMachine;

    private boolean mIsAlreadyReleased = false;

    /**
     * flag indicating suspension (mRenderingThreadHandler is alive but does not execute new rendering).
     */
    private boolean mIsAlreadySuspended = false;

    /**
     * true if the preview is directly drawn to a surface.
     */
    private boolean mDirectlyDraw = false;

    private Handler mMainThreadHandler;

    /**
     * Messages to be handled by mRenderingThread.
     */
    private static final int MESSAGE_TYPE_REQUEST_RENDERING = 0;

    private static final String THREAD_NAME = "RENDERING_THREAD";

    private HandlerThread mRenderingThread;

    private Handler mRenderingThreadHandler;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private RingBuffer mBufferRing;

    /**
     * The device coordinate space spans -1000..1000 on both axes, so it is 2000 units wide and
     * 2000 units high.
     */
    private static final Rect sDeviceRect = new Rect(-1000, -1000, 1000, 1000);

    private Matrix mMatrixFromPreviewToDevice;

    /**
     * Create the PreviewRetoucher instance which manages the preview draw.
     * @param previewSize
     * @param surfaceViewRenderer
     */
    public PreviewRetoucher(Rect previewSize, SurfaceViewRenderer surfaceViewRenderer) {

        mSurfaceViewRenderer = surfaceViewRenderer;
        mPreviewWidth = previewSize.width();
        mPreviewHeight = previewSize.height();

        prepareConverterMatrix();

        int bufferSize = getBufferLength(PLATFORM_IMAGE_FORMAT, mPreviewWidth, mPreviewHeight);
        mBufferRing = new RingBuffer(PREVIEW_RING_BUFFER_NUM, bufferSize);
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        prepareRenderingThreadHandler();
    }

    private void prepareConverterMatrix() {
        mMatrixFromPreviewToDevice = new Matrix();
        // Scale first, then translate, so the -1000 offset is not itself scaled. For a width of
        // 640, preview x=0 maps to -1000, x=320 maps to 0 and x=640 maps to 1000.
        mMatrixFromPreviewToDevice.postScale((float) sDeviceRect.width() / mPreviewWidth,
                (float) sDeviceRect.height() / mPreviewHeight);
        mMatrixFromPreviewToDevice.postTranslate(sDeviceRect.left, sDeviceRect.top);
    }

    private void prepareRenderingThreadHandler() {
        mRenderingThread = new HandlerThread(THREAD_NAME);
        mRenderingThread.start();
        // getLooper() waits until the thread's looper exists. It returns null only if the thread
        // is not alive, and then no rendering handler is created.
        Looper looper = mRenderingThread.getLooper();
        if (looper != null) {
            mRenderingThreadHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MESSAGE_TYPE_REQUEST_RENDERING:
                            byte[] buffer = (byte[]) msg.obj;
                            render(buffer);
                            break;
                        default:
                            break;
                    }
                }

            };
        }
    }

    /**
     * The lock is static, so at most one render() from any PreviewRetoucher instance runs at a
     * time.
     */
    private static final Object sRenderingLock = new Object();

    /**
     * Method for draw a frame to a surface immediately.
     * @param buffer frame to be rendered.
     */
    private void render(byte[] buffer) {
        synchronized (sRenderingLock) {
            if (mSurfaceViewRenderer != null) {
                mSurfaceViewRenderer.render(buffer);
            }
        }
    }

    public void setStateMachine(StateMachineController stateMachine) {
        mStateMachine = stateMachine;
    }

    /**
     * Set RetouchingEngine instance. Must be called before request rendering on a frame.
     * @param engine set retouching engine to the PreviewController.
     */
    public void setRetouchingEngine(RetouchingEngine engine) {
        mRetouchingEngine = engine;
        mRetouchingEngine.setCallBack(this);
    }

    /**
     * Returns length of byte array handled by retouching engine, for allocating buffer.
     * @param format format to be handled
     * @param frameWidth frame width
     * @param frameHeight frame height
     */
    private static int getBufferLength(int format, int frameWidth, int frameHeight) {
        // Worked example for NV21: 1920*1080*12/8 = 3110400 bytes. Any unlisted format throws.
        int size = 0;
        if (format == ImageFormat.NV21) {
            /* 12 -> BITS_PER_PIXEL, 8 -> BITS_PER_BYTE */
            size = frameWidth * frameHeight * 12 / 8;
        } else if (format == 1) {
            /* 24 -> BITS_PER_PIXEL, 8 -> BITS_PER_BYTE */
            size = frameWidth * frameHeight * 24 / 8;
        } else if (format == ImageFormat.RGB_565) {
            /* 16 -> BITS_PER_PIXEL, 8 -> BITS_PER_BYTE */
            size = frameWidth * frameHeight * 16 / 8;
        } else {
            throw new IllegalArgumentException("getBufferLength():[Format not supported]");
        }
        return size;
    }

    /**
     * Release the rendering handler and accompanying thread. After this method is invoked, PreviewRetoucher
     * shall not be used anymore.
     */
    public void release() {

        // The flag is set under the lock first, so requestRetouchingOnFrame() and callBack() stop
        // queuing frames before the handler and engine are dropped.
        synchronized (this) {
            mIsAlreadyReleased = true;
        }
        // This must run before mRetouchingEngine is nulled, because stopRendering() calls
        // mRetouchingEngine.clear().
        stopRendering();
        if (mRenderingThread != null) {
            // quit() discards messages still queued. A render already running finishes on the old
            // thread.
            mRenderingThread.quit();
            mRenderingThread = null;
        }

        mRenderingThreadHandler = null;
        mMainThreadHandler = null;
        mRetouchingEngine = null;
        mSurfaceViewRenderer = null;
        mBufferRing.release();
        mBufferRing = null;
        mMatrixFromPreviewToDevice = null;
    }

    /**
     * Get the current preview frame buffer from the preview buffer ring.
     * @return a buffer in the ring which is set as the current.
     */
    public byte[] getCurrentPreviewFrameBuffer() {
        return mBufferRing.getCurrent();
    }

    /**
     * Get the next preview frame buffer from the preview buffer ring.
     * @return a buffer in the ring which is set as the next.
     */
    public byte[] getNextPreviewFrameBuffer() {
        return mBufferRing.getNext();
    }

    /**
     * Switch the current buffer to the next.
     */
    public void switchPreviewFrameBuffer() {
        mBufferRing.increment();
    }

    /**
     * Method for switching drawing methods. If directlyDraw flag is true, preview frames passed to
     * {@link PreviewRetoucher#requestRetouchingOnFrame(byte[], int)} are rendered without retouching.
     */
    public synchronized void setDirectlyDraw(boolean flag) {
        mDirectlyDraw = flag;
    }

    /**
     * Pass preview data to PreviewRetoucher. Retouching is done asynchronously.
     * @param rawData : frame data
     */
    public void requestRetouchingOnFrame(byte[] rawData, int rotation) {
        RetouchingEngine engine;
        synchronized (this) {
            if (mIsAlreadyReleased) {
                return;
            }
            // Read under the lock, as release() clears the field after setting the flag.
            engine = mRetouchingEngine;

            // Any new frame clears suspension, so stopRendering() only holds until the next
            // requested frame.
            if (mIsAlreadySuspended) {
                mIsAlreadySuspended = false;
            }

            // The message is sent while holding the lock. Once the released flag reads false here,
            // release() cannot yet have nulled the handler.
            if (mDirectlyDraw) {
                Message message = mRenderingThreadHandler.obtainMessage(MESSAGE_TYPE_REQUEST_RENDERING, rawData);
                mRenderingThreadHandler.sendMessage(message);
                return;
            }
        }

        // This runs outside the lock. The engine reports its result back through callBack().
        engine.addFrame(rawData, getPreviewSize(), rotation);
    }

    /**
     * The rects in the result are rewritten in place into view coordinates, and the same object is
     * returned. A null result is returned unchanged.
     */
    private FaceDetectUtil.FaceDetectionResult convert(FaceDetectUtil.FaceDetectionResult result) {
        if (result != null) {
            List<FaceDetectUtil.FaceDetectionResult.ExtFace> list = result.extFaceList;
            Rect dev;
            for (FaceDetectUtil.FaceDetectionResult.ExtFace ext : list) {
                Rect temp = ext.face.rect;
                // After this swap, top always holds the larger of the two values before mapping.
                if (temp.top < temp.bottom) {
                    int tempTop = temp.top;
                    temp.top = temp.bottom;
                    temp.bottom = tempTop;
                }

                dev = convertToDevice(new Rect(temp.left, temp.top, temp.right, temp.bottom));
                ext.face.rect = PositionConverter.getInstance().convertToView(dev);
                Log.d(TAG, "Rect = " + ext.face.rect.toString());
            }
        }
        return result;
    }

    /**
     * Set selected face information to engine.
     * @param faceIndexes selected faces
     */
    public void setFaceIndexes(int[] faceIndexes) {
        mRetouchingEngine.setFaceIndexes(faceIndexes);
    }

    /**
     * @param result face detection result
     */
    @Override
    public void callBack(final byte[] rawData, final FaceDetectUtil.FaceDetectionResult result, int styleId, int[] faceIndexes) {
        RetouchingEngine engine;
        Handler renderingHandler;
        Handler mainHandler;
        synchronized (this) {
            // Frames from the engine are dropped while released, suspended or drawing directly.
            if (mIsAlreadyReleased || mIsAlreadySuspended || mDirectlyDraw) {
                // Do nothing
                return;
            }
            // Read under the lock, as release() clears these fields after setting the flag.
            engine = mRetouchingEngine;
            renderingHandler = mRenderingThreadHandler;
            mainHandler = mMainThreadHandler;
        }

        int selectedStyleId = engine.getRetouchingMode().styleId;
        // Only results for the currently selected style are rendered. Results for any other styleId
        // are dropped without notifying the state machine.
        if (styleId == selectedStyleId) {
            Message message = renderingHandler.obtainMessage(MESSAGE_TYPE_REQUEST_RENDERING, rawData);
            renderingHandler.sendMessage(message);
            // Face positions are converted and delivered on the main thread. mStateMachine is read
            // there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mStateMachine != null) {
                        mStateMachine.onFaceDetected(convert(result));
                    }
                }
            });
        }
    }

    /**
     * @return true unless rendering is suspended.
     */
    public synchronized boolean isRenderingThreadAlive() {
        return !mIsAlreadySuspended;
    }

    /**
     * Suspend the rendering handler from rendering new frames.
     */
    public void stopRendering() {
        synchronized (this) {
            // The flag is set first so a concurrent callBack() skips new frames. Queued renders
            // are removed afterwards. Requires setRetouchingEngine() to have been called.
            mIsAlreadySuspended = true;
        }
        if (mRenderingThreadHandler != null) {
            mRenderingThreadHandler.removeMessages(MESSAGE_TYPE_REQUEST_RENDERING);
        }
        mRetouchingEngine.clear();
    }

    /**
     * Get preview frame size height x width.
     * @return Rect with height x width
     */
    public Rect getPreviewSize() {
        return new Rect(0, 0, mPreviewWidth, mPreviewHeight);
    }

    /**
     * Converts a Rect in the preview coordinate to a Rect in the device coordinate.
     * @param src rectangle in the preview coordinate
     */
    private Rect convertToDevice(Rect src) {
        Rect dst = convert(src, mMatrixFromPreviewToDevice);
        // Rect.intersect() leaves dst unchanged when it does not overlap sDeviceRect at all. Only
        // a partly outside rect is clamped.
        if (!sDeviceRect.contains(dst))
        {
            dst.intersect(sDeviceRect);
        }
        return dst;
    }

    private static Rect convert(Rect rect, Matrix matrix) {
        Rect dstRect;
        // A null matrix yields an empty rect at 0,0.
        if (matrix == null) {
            CameraLogger.w(TAG, "Matrix to convert rect is null. Surface has not been created.");
            dstRect = new Rect();
        } else {
            RectF rectF = new RectF(rect);
            matrix.mapRect(rectF);
            // Each edge is rounded to the nearest integer.
            dstRect = new Rect(Math.round(rectF.left), Math.round(rectF.top),
                    Math.round(rectF.right), Math.round(rectF.bottom));
        }
        return dstRect;
    }

}
