package com.velnenor.android.addoncamera.selfportrait.retouching;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil;

import java.lang.reflect.Method;

/**
 * Bridge to the face beauty engine of the photo editor app. The engine class is loaded through the
 * editor app's package context, as {@link RetouchingEngine#isBeautyShotSupported(Context)} finds
 * it, and every call is forwarded to it by reflection. The engine API used here:
 * <ul>
 * <li>{@code LocalFaceBeautyEngine(Context editorContext)}</li>
 * <li>{@code Rect[] realAddYuv(byte[] nv21, Rect dim, int styleId, int[] faces, int angle)}:
 * retouches the NV21 frame in place and returns the face boxes found in it, in frame pixels,
 * largest first; the index in the array is the face index.</li>
 * <li>{@code void beautyStyleRGB(byte[] rgba, int width, int height, int angle, int styleId,
 * int[] faces)}: retouches an RGBA_8888 picture in place.</li>
 * <li>{@code int[] getStyleList()}, {@code String getStyleName(int styleId)} and
 * {@code Drawable getStyleDemo(int styleId, int rotation)}.</li>
 * </ul>
 * In both retouch calls, faces holds the indexes of the faces to retouch; null retouches none.
 * <p>
 * Preview frames are retouched on a worker thread, and each result is reported to the
 * {@link FaceCallBack}. Only the latest frame waits: a frame still queued when the next arrives is
 * dropped.
 */
public class BeautyFace {

    private static final String TAG = BeautyFace.class.getSimpleName();

    private static final String ENGINE_PACKAGE = "com.velnenor.china.photoeditor";
    private static final String ENGINE_CLASS =
            "com.velnenor.android.facebeauty.engine.LocalFaceBeautyEngine";

    private static final String THREAD_NAME = "BEAUTY_FACE_THREAD";

    private volatile Object mEngine;
    private Method mAddYuv;
    private Method mBeautyStyleRgb;
    private Method mGetStyleList;
    private Method mGetStyleName;
    private Method mGetStyleDemo;

    /**
     * Held while the engine retouches, so it is not released in the middle of a frame.
     */
    private final Object mEngineLock = new Object();

    private volatile FaceCallBack mCallBack;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    /**
     * Loads the engine. Throws if the editor app or its engine class cannot be loaded.
     */
    public BeautyFace(SelfPortraitActivity activity) {
        try {
            Context editorContext = activity.createPackageContext(ENGINE_PACKAGE,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            Class<?> engineClass = editorContext.getClassLoader().loadClass(ENGINE_CLASS);
            mEngine = engineClass.getConstructor(Context.class).newInstance(editorContext);
            mAddYuv = engineClass.getMethod("realAddYuv",
                    byte[].class, Rect.class, int.class, int[].class, int.class);
            mBeautyStyleRgb = engineClass.getMethod("beautyStyleRGB",
                    byte[].class, int.class, int.class, int.class, int.class, int[].class);
            mGetStyleList = engineClass.getMethod("getStyleList");
            mGetStyleName = engineClass.getMethod("getStyleName", int.class);
            mGetStyleDemo = engineClass.getMethod("getStyleDemo", int.class, int.class);
        } catch (Exception e) {
            throw new IllegalStateException("The beauty engine cannot be loaded.", e);
        }

        mWorkerThread = new HandlerThread(THREAD_NAME);
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
    }

    /**
     * Registers the callback that receives every retouched preview frame.
     */
    public void setCallBack(FaceCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Retouches a preview frame on the worker thread, then reports it to the callback with the
     * faces found in it, the style id and the indexes of the faces asked for.
     * @param nv21 frame, retouched in place.
     * @param dim frame size.
     * @param styleId style to apply.
     * @param faces indexes of the faces to retouch; null for none.
     * @param angle rotation of the frame: 0, 90 or 270.
     */
    protected void realAddYuv(final byte[] nv21, final Rect dim, final int styleId,
            final int[] faces, final int angle) {
        final Handler handler = mWorkerHandler;
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Rect[] boxes;
                synchronized (mEngineLock) {
                    Object engine = mEngine;
                    if (engine == null) {
                        return;
                    }
                    boxes = (Rect[]) invoke(engine, mAddYuv, nv21, dim, styleId, faces, angle);
                }

                FaceDetectUtil.FaceDetectionResult result =
                        new FaceDetectUtil.FaceDetectionResult();
                for (int i = 0; i < boxes.length; i++) {
                    FaceDetectUtil.FaceDetectionResult.ExtFace extFace =
                            new FaceDetectUtil.FaceDetectionResult.ExtFace();
                    extFace.face = new Camera.Face();
                    extFace.face.id = i;
                    extFace.face.rect = boxes[i];
                    result.extFaceList.add(extFace);
                }
                // The engine lists the largest face first; it is the selected one.
                result.indexOfSelectedFace = 0;

                FaceCallBack callBack = mCallBack;
                if (callBack != null) {
                    callBack.callBack(nv21, result, styleId, faces);
                }
            }
        });
    }

    /**
     * Retouches a picture in place on the calling thread.
     * @param activity the camera activity.
     * @param rgba RGBA_8888 pixels, row by row.
     * @param width picture width.
     * @param height picture height.
     * @param angle rotation of the picture.
     * @param styleId style to apply.
     * @param faces indexes of the faces to retouch; null for none.
     */
    protected void beautyStyleRGB(SelfPortraitActivity activity, byte[] rgba, int width,
            int height, int angle, int styleId, int[] faces) {
        synchronized (mEngineLock) {
            Object engine = mEngine;
            if (engine != null) {
                invoke(engine, mBeautyStyleRgb, rgba, width, height, angle, styleId, faces);
            }
        }
    }

    /**
     * @return the ids of the engine's styles, or null once the engine is released.
     */
    protected int[] getStyleList() {
        Object engine = mEngine;
        return engine == null ? null : (int[]) invoke(engine, mGetStyleList);
    }

    protected String getStyleName(int styleId) {
        Object engine = mEngine;
        return engine == null ? null : (String) invoke(engine, mGetStyleName, styleId);
    }

    /**
     * @param rotation 0 for the portrait demo, 90 for the landscape one.
     */
    protected Drawable getStyleDemo(int styleId, int rotation) {
        Object engine = mEngine;
        return engine == null ? null : (Drawable) invoke(engine, mGetStyleDemo, styleId, rotation);
    }

    /**
     * Drops the frames still waiting to be retouched.
     */
    protected void realClear() {
        Handler handler = mWorkerHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops the worker thread, forgets the callback and releases the engine.
     */
    protected void realRelease() {
        realClear();
        if (mWorkerThread != null) {
            mWorkerThread.quit();
            mWorkerThread = null;
        }
        mWorkerHandler = null;
        mCallBack = null;
        releaseEngine();
    }

    /**
     * Releases the engine; a frame being retouched is finished first.
     */
    protected void releaseEngine() {
        synchronized (mEngineLock) {
            mEngine = null;
        }
    }

    private static Object invoke(Object engine, Method method, Object... args) {
        try {
            return method.invoke(engine, args);
        } catch (Exception e) {
            CameraLogger.e(TAG, "Engine call " + method.getName() + " failed.");
            throw new IllegalStateException(e);
        }
    }
}
