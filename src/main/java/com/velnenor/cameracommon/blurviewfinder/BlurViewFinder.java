/*
 * Draws NV21 camera frames in an OpenGL texture view as a base image, with one alpha-masked
 * blurred overlay on top for each requested rectangle. Callers configure sizes with setParameters
 * and then push frames through request, which wraps the data under mInputImageLock and raises the
 * volatile ready flag; onDrawFrame then either renders or clears. GL objects (shaders, frames,
 * overlays, mask bitmaps) are created or freed in surface callbacks or in runnables handed to
 * requestAction. A single shared BlurIncrementalController, guarded by its own lock, fades the
 * blur in. Most configuration setters lower the ready flag until the next frame arrives.
 */
package com.velnenor.cameracommon.blurviewfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.cameracommon.gltextureview.ExtendedGLTextureView;
import com.velnenor.cameracommon.gltextureview.GLTextureView;
import com.velnenor.cameracommon.opengl.AlphaMaskedBlurredYuvFrame;
import com.velnenor.cameracommon.opengl.ExtendedGlSurfaceView;
import com.velnenor.cameracommon.opengl.ShaderProgramFactory;
import com.velnenor.cameracommon.opengl.YuvFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The Blur View finder.
 */
public class BlurViewFinder extends ExtendedGLTextureView implements
        GLTextureView.Renderer, GLTextureView.SurfaceStateCallback {

    /**
     * Also used by the static nested InputImageBuffer when it logs a rejected frame length.
     */
    private static final String TAG = BlurViewFinder.class.getSimpleName();

    /**
     * Replaced whole by setParameters and nulled by release; it is read and written only under
     * mInputImageLock.
     */
    private InputImageBuffer mInputImage;
    /**
     * Shared by all overlay frames: doRender points it at each overlay in turn before drawing. It
     * is created in onSurfaceCreated and dropped in release.
     */
    private AlphaMaskedBlurredYuvFrame.BlurIncrementalController mOverlayBlurController = null;

    private final Object mOverlayBlurControllerLock = new Object();
    private final Object mInputImageLock = new Object();

    /* Rectangle by pixel. Represent where images drawn on the screen. */
    private Rect mOutputDrawArea = null;
    /**
     * Volatile because caller threads write it and onDrawFrame reads it. Only request sets it to
     * true, after a frame has been written; setters and lifecycle calls clear it so an old frame
     * is not drawn with new settings.
     */
    private volatile boolean mIsReadyToRender = false;
    private Handler mHandler;

    /**
     * Created lazily in onSurfaceCreated and kept across surface changes; only its shader program
     * is rebound.
     */
    private YuvFrame mBase = null;
    /**
     * Not locked: it is changed only inside runnables passed to requestAction, and read in
     * onSurfaceChanged and doRender.
     */
    private List<OverlayRenderer> mOverlayRendererList = new ArrayList<OverlayRenderer>();

    /**
     * Set by setupDynamicConfig; for a 1920x1080 surface these become 1.0 and 0.5625.
     */
    private float
            mScreenWidthNorm = 0.0f,
            mScreenHeightNorm = 0.0f;

    /**
     * GL program handles, where 0 means none. createAllShaders deletes any existing program before
     * replacing it.
     */
    private int
            mPreviewFrameShader = 0,
            mOverlayFrameShader = 0;
    /** Alpha mask resId. 0 indicates using a white bitmap instead */
    private int mMaskResId = 0;

    /**
     * Written only inside a requestAction runnable, so the change takes effect on the render side.
     */
    private boolean mIsMirrored = false;

    /**
     * Eye placed at z=100 looking at the origin with +y up, so the drawing plane at z=0 lies 100
     * units in front of it.
     */
    private static final float[] EYE_SIGHT_MATRIX = new float[16];
    private static final float[] PERSPECTIVE_PROJECTION_MATRIX = new float[16];
    /**
     * The orthographic box spans -1..1 on x and y and 0..200 in depth, so z=0 at distance 100 from
     * the eye falls inside the depth range. doRender multiplies this by the eye matrix.
     */
    private static final float[] PARALLEL_PROJECTION_MATRIX = new float[16];

    /**
     * Maximum allowed difference between width/height ratios. For example, 1920x1080 and 1280x720
     * both give 1.7778 and pass, while 1440x1080 gives 1.3333 and fails.
     */
    private static final float ASPECT_TOLERANCE = 0.001f;
    private static final float OVERLAY_FADE_IN_STEP = 0.1f;

    static {
        // Loads the native library that backs the native splitYuv declaration.
        System.loadLibrary("blurviewfinder");

        Matrix.setLookAtM(EYE_SIGHT_MATRIX, 0,
                0.0f, 0.0f, 100.0f,
                0.0f, 0.0f,   0.0f,
                0.0f, 1.0f,   0.0f);

        /* Assuming the drawable size is 2.0. */
        Matrix.orthoM(PARALLEL_PROJECTION_MATRIX, 0,
                    -1.0f, 1.0f,
                    -1.0f, 1.0f,
                     0.0f, 200.0f);

        /* Assuming the drawable plane is the Near plane. */
        Matrix.frustumM(PERSPECTIVE_PROJECTION_MATRIX, 0,
                    -1.0f, 1.0f,
                    -1.0f, 1.0f,
                    50.0f, 150.0f);
    }

    /**
     * Create a view finder specified alpha mask.
     *
     * @param context The context.
     * @param maskResId The alpha mask.
     */
    public BlurViewFinder(Context context, int maskResId) {
        super(context);
        // The view acts as its own renderer and surface callback, so onDrawFrame and the
        // onSurface* methods below are driven by the GL texture view.
        setRenderer(this);
        setSurfaceStateCallback(this);
        mMaskResId = maskResId;
        // Bound to the thread that constructs the view; render posts setAlpha(1.0f) through it so
        // the alpha change runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Create a View finder with white alpha mask
     * @param context The context.
     */
    public BlurViewFinder(Context context) {
        this(context, 0);
    }

    /**
     * Sets expecting parameters of input image and the drawing area.
     *
     * @param inputSize Size of the input image. It is also used for the texture size
     * @param inputFormat Format of the input image. ImageFormat values defined in
     *     android.graphics.ImageFormat is valid. However, supported format is NV21.
     * @param outputDrawArea Area to draw the input image on to, represented in pixels.
     */
    public void setParameters(Rect inputSize, int inputFormat, Rect outputDrawArea) {
        // Lowered first so a frame drawn in between does not combine the old buffer with the new
        // size.
        mIsReadyToRender = false;
        synchronized (this.mInputImageLock) {
            // The new buffer holds no data until the next request, so its bufferY and bufferVu
            // stay null until a write succeeds.
            this.mInputImage = new InputImageBuffer(inputSize, inputFormat);
            // A copy, so later changes to the caller's Rect do not move the drawing area.
            this.mOutputDrawArea = new Rect(outputDrawArea);
        }
    }

    /**
     * Set mask Resource Id after constructing view finder.
     * @param resId mask resource Id
     */
    public void setAlphaMaskResId(final int resId) {
        mIsReadyToRender = false;
        // createMaskBitmap reads mMaskResId, so the new id applies only to overlays built by later
        // setBlurTargetAreas calls; existing overlays keep their masks.
        requestAction(new Runnable() {
            @Override
            public void run() {
                mMaskResId = resId;
            }
        });
    }

    /**
     * Call from activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // setupStaticConfig has an empty body; clear then hides the view until frames arrive
        // again.
        setupStaticConfig();
        clear();
    }

    /**
     * Call from activity
     */
    @Override
    public void onPause() {
        // Overlays are queued for release and the ready flag is dropped before the superclass
        // pauses.
        clear();
        mIsReadyToRender = false;
        super.onPause();
    }

    /**
     * Drops the input buffer at once, and frees GL-side frames, overlay masks and the blur
     * controller inside a requestAction runnable.
     */
    private void release() {
        synchronized (mInputImageLock) {
            mInputImage = null;
        }

        requestAction(new Runnable() {
            @Override
            public void run() {
                if (mBase != null) {
                    mBase.release();
                    mBase = null;
                }
                for (OverlayRenderer renderer : mOverlayRendererList) {
                    renderer.frame.release();
                    if (!renderer.maskBitmap.isRecycled()) {
                        renderer.maskBitmap.recycle();
                    }
                }
                mOverlayRendererList.clear();
                synchronized (mOverlayBlurControllerLock) {
                    if (mOverlayBlurController != null) {
                         // Detaches the controller from its last overlay frame before the
                         // reference is dropped.
                         mOverlayBlurController.setTargetElement(null);
                         mOverlayBlurController = null;
                    }
                }
            }
        });
    }

    /* ================================================================================ */
    /*                                                           implements GLTextureView.Renderer */
    /* ================================================================================ */
    @Override
    public void onDrawFrame() {
        // Until request has supplied a frame, each draw only clears the surface to transparent.
        if (mIsReadyToRender) {
            render();
        } else {
            clearSurface();
        }
    }

    /* ================================================================================ */
    /*                                      implements GLTextureView.SurfaceStateCallback */
    /* ================================================================================ */
    @Override
    public void onSurfaceCreated() {
        // Programs are rebuilt for every new surface, so an existing mBase must have its program
        // handle rebound on the next line but one.
        createAllShaders();
        if (mBase == null) {
            mBase = new YuvFrame(getContext(), this);
        }
        mBase.setShaderProgram(mPreviewFrameShader);
        synchronized (mOverlayBlurControllerLock) {
            if (mOverlayBlurController == null) {
                // Starts with a blur level of 0.0 and moves in steps of OVERLAY_FADE_IN_STEP;
                // request later sets the target to 1.0.
                mOverlayBlurController = new AlphaMaskedBlurredYuvFrame.BlurIncrementalController(
                                                                         0.0f, OVERLAY_FADE_IN_STEP);
            }
        }
    }

    private void setupStaticConfig() {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Rendering is suspended until a frame arrives, then the viewport is recomputed and every
        // frame is rebound to this view and to the current shader handles.
        mIsReadyToRender = false;
        setupDynamicConfig(width, height);
        mBase.updateRootView(this);
        mBase.setShaderProgram(mPreviewFrameShader);
        for (OverlayRenderer renderer : mOverlayRendererList) {
            renderer.frame.updateRootView(this);
            renderer.frame.setShaderProgram(mOverlayFrameShader);
        }
    }

    /**
     * Uses a square viewport whose side is the longer surface edge, centred on the shorter edge,
     * so -1..1 covers the same pixel count on both axes. For 1920x1080: offset=420, viewport
     * (0,-420,1920,1920), and the vertical centre stays at pixel 540.
     */
    private void setupDynamicConfig(int surfaceWidth, int surfaceHeight) {
        if (surfaceHeight < surfaceWidth) {
            int offset = (surfaceWidth - surfaceHeight) / 2;
            GLES20.glViewport(0, offset * -1, surfaceWidth, surfaceWidth);
            this.mScreenWidthNorm = 1.0f;
            this.mScreenHeightNorm = (float) surfaceHeight / (float) surfaceWidth;
        } else {
            int offset = (surfaceHeight - surfaceWidth) / 2;
            GLES20.glViewport(offset * -1, 0, surfaceHeight, surfaceHeight);
            this.mScreenWidthNorm = (float) surfaceHeight / (float) surfaceWidth;
            this.mScreenHeightNorm = 1.0f;
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        // Programs are deleted at once, while frame and bitmap release is queued by release.
        releaseAllShaders();
        release();
    }

    /**
     * Set a list of rects to describe wherein the blur should apply.
     *
     * @param rectList Rectangle list to describe blur areas.
     */
    public void setBlurTargetAreas(List<Rect> rectList) {
        // Copied, so the caller may change its list before the queued runnable runs.
        final List<Rect> requestedBlurAreas = new ArrayList<Rect>(rectList);
        requestAction(new Runnable() {
            @Override
            public void run() {
                // Every existing overlay and its mask is freed before the new set is built, so
                // each call replaces the previous areas rather than adding to them.
                for (OverlayRenderer renderer : mOverlayRendererList) {
                    renderer.frame.release();
                    if (!renderer.maskBitmap.isRecycled()) {
                        renderer.maskBitmap.recycle();
                    }
                }
                mOverlayRendererList.clear();

                for (Rect rect : requestedBlurAreas) {
                    // Builds one blurred frame and one mask per rectangle, with the overlay shader
                    // current at the time the runnable runs.
                    AlphaMaskedBlurredYuvFrame overlayFrame = new AlphaMaskedBlurredYuvFrame(
                            getContext(), BlurViewFinder.this);
                    overlayFrame.setShaderProgram(mOverlayFrameShader);
                    OverlayRenderer renderer = new OverlayRenderer(
                            overlayFrame, rect, createMaskBitmap(rect));
                    mOverlayRendererList.add(renderer);
                }
            }
        });
    }

    /**
     * With mask id 0, this returns a 128x128 opaque white bitmap whatever the area. Otherwise it
     * stretches the resource as a 9-patch to the area size, falls back to decoding the resource at
     * its own size, and returns null when blurArea is null.
     */
    private Bitmap createMaskBitmap(Rect blurArea) {
        Bitmap maskBmp = null;

        if (mMaskResId == 0) {
            // No resource assigned. Use plain white bitmap as alpha mask.
            maskBmp = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(maskBmp);
            canvas.drawColor(0xFFFFFFFF);
        } else {

            if (blurArea != null) {
                maskBmp = Bitmap.createBitmap(
                        blurArea.width(), blurArea.height(), Bitmap.Config.ARGB_8888);
                boolean isSuccess = ExtendedGlSurfaceView.loadBitmapFromResourceAs9Patch(
                        getContext(), maskBmp, mMaskResId, new Rect(0, 0, blurArea.width(), blurArea.height()));
                if (!isSuccess) {
                    maskBmp = BitmapFactory.decodeResource(
                            getContext().getResources(), mMaskResId);
                }
            }
        }

        return maskBmp;
    }

    /**
     * Clear.
     */
    public void clear() {
        // Drops all overlays and resets the blur controller to a target and actual level of 0, so
        // the next request fades the blur in from zero.
        mIsReadyToRender = false;
        requestAction(new Runnable() {
            @Override
            public void run() {
                for (OverlayRenderer renderer : mOverlayRendererList) {
                    renderer.frame.release();
                    if (!renderer.maskBitmap.isRecycled()) {
                        renderer.maskBitmap.recycle();
                    }
                }
                mOverlayRendererList.clear();
                synchronized (mOverlayBlurControllerLock) {
                    if (mOverlayBlurController != null) {
                        mOverlayBlurController.updateTarget(0.0f);
                        mOverlayBlurController.resetActual();
                    }
                }
            }
        });
        // Hides the whole view; render restores alpha to 1 once a frame has actually been drawn.
        setAlpha(0.0f);
        requestRender();
    }

    /**
     * Reset blurring fade in effect.
     */
    public void resetBlurRenderFadeIn() {
        synchronized (mOverlayBlurControllerLock) {
            if (mOverlayBlurController != null) {
                mOverlayBlurController.resetActual();
            }
        }
    }

    /**
     * Request to render the input image.
     *
     * @param inputData Image data including Y and UV planes in NV21 format
     *            in which V and U are in interleaved order.
     */
    public void request(byte[] inputData) {
        synchronized (mInputImageLock) {
            // Frames that arrive before setParameters, or after release, are ignored.
            if (mInputImage == null) {
                return;
            }
            // write wraps the data only when its length matches; otherwise the previous buffers
            // stay in place and are drawn again.
            mInputImage.write(inputData);
        }

        requestRender();
        // Only the first frame after a reset raises the blur target to 1.0 and starts the fade-in.
        if (!mIsReadyToRender) {
            mIsReadyToRender = true;
            synchronized (mOverlayBlurControllerLock) {
                if (null != mOverlayBlurController) {
                    mOverlayBlurController.updateTarget(1.0f);
                }
            }
        }
    }

    /* ================================================================================ */
    /*                                           Render method configures GL environment */
    /* ================================================================================ */

    private void render() {
        // Blending lets the alpha-masked overlays mix with the base frame, and depth testing
        // orders base and overlays by z.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        doRender();

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // When the view is still hidden after a draw, alpha 1 is posted; the posted runnable
        // checks the ready flag again in case a clear or pause happened in between.
        synchronized (mOverlayBlurControllerLock) {
            if (getAlpha() < 1.0f) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsReadyToRender) {
                            setAlpha(1.0f);
                        }
                    }
                });
            }
        }
    }

    private void clearSurface() {
        // Clears to fully transparent black, together with the depth buffer.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /* ================================================================================ */
    /*                                       Rendering in compliance with OpenGL Like way */
    /* ================================================================================ */

    private void doRender() {
        clearSurface();

        // rootGM becomes parallel projection × eye × identity and is shared by the base and all
        // overlays for this frame.
        float rootGM[] = new float[16];
        float eyeGM[] = new float[16];
        android.opengl.Matrix.setIdentityM(rootGM, 0);
        android.opengl.Matrix.multiplyMM(eyeGM, 0, EYE_SIGHT_MATRIX, 0, rootGM, 0);
        android.opengl.Matrix.multiplyMM(rootGM, 0, PARALLEL_PROJECTION_MATRIX, 0, eyeGM, 0);

        InputImageBuffer input = null;
        Rect outputDrawArea = null;

        synchronized (mInputImageLock) {
            // Before parameters are set, the frame has already been cleared above, so the result
            // is a blank frame.
            if ((mInputImage == null) || (mOutputDrawArea == null)) {
                return;
            } else {
                input = mInputImage;
                outputDrawArea = mOutputDrawArea;
            }
        }

        int screenW = getWidth();
        int screenH = getHeight();

        // Compares the view size with the input size; for a 1920x1080 view with 1280x720 input
        // drawing continues, and otherwise the frame is left cleared.
        if (!isSimilarAspect(screenW, screenH, input.size.width(), input.size.height())) {
            return;
        }
        /* Base frame */
        mBase.setTextureYvu(input.size.width(), input.size.height(), input.bufferY, input.bufferVu);
        mBase.setGlobalMatrix(rootGM);

        // Drawing area relative to the view: a 960x540 area in a 1920x1080 view gives 0.5 and 0.5.
        float scaleX = (float) outputDrawArea.width() / screenW;
        float scaleY = (float) outputDrawArea.height() / screenH;

        mBase.scale(scaleX, scaleY, 1.0f);
        if (mIsMirrored) {
            mBase.scale(-1f, 1f, 1f);
        }
        // Moves the frame centre to the area centre in viewport units. Both axes are divided by
        // screenW/2 because the viewport side equals the width in landscape. For an area centred
        // at (480,270) in 1920x1080, this gives x=-0.5 and y=-0.28125.
        mBase.translate((outputDrawArea.centerX() - screenW / 2.0f) / (screenW / 2.0f)
                      , (outputDrawArea.centerY() - screenH / 2.0f) / (screenW / 2.0f)
                      , 0.0f);

        mBase.render();

        for (OverlayRenderer renderer : mOverlayRendererList) {
            // Each overlay samples the same input planes as the base and uses the same scale and
            // centre translation.
            renderer.frame.setTextureYvu(
                    input.size.width(), input.size.height(), input.bufferY, input.bufferVu);
            renderer.frame.setGlobalMatrix(rootGM);

            scaleX = (float) outputDrawArea.width() / screenW;
            scaleY = (float) outputDrawArea.height() / screenH;
            renderer.frame.scale(scaleX, scaleY, 1.0f);
            // Shifts the overlay 1.0 toward the eye at z=100, which keeps it in front of the base
            // frame under the depth test.
            renderer.frame.translate(0, 0, 1.0f);
            if (mIsMirrored) {
                // Reflects the blur rectangle within the scaled width. With an unscaled 1920-wide
                // view, left 100 and right 300 become left 1620 and right 1820.
                Rect rect = new Rect(
                    ((int) (screenW * scaleX) - renderer.sizeRect.right),
                    renderer.sizeRect.top,
                    ((int) (screenW * scaleX) - renderer.sizeRect.left),
                    renderer.sizeRect.bottom);
                renderer.frame.setBlurArea(rect, outputDrawArea, renderer.maskBitmap);
                renderer.frame.scale(-1, 1, 1);
            } else {
                renderer.frame.setBlurArea(renderer.sizeRect, outputDrawArea, renderer.maskBitmap);
            }

            renderer.frame.translate((outputDrawArea.centerX() - screenW / 2.0f) / (screenW / 2.0f)
                                   , (outputDrawArea.centerY() - screenH / 2.0f) / (screenW / 2.0f)
                                   , 0.0f);

            /* Render overlay on top of base */
            synchronized (mOverlayBlurControllerLock) {
                // The one controller is pointed at each overlay in turn. It advances the fade only
                // while the view is visible, then applies its current level to this frame.
                mOverlayBlurController.setTargetElement(renderer.frame);
                /* Only update blur if it's not blacked out. */
                if (0.0f < getAlpha()) {
                    mOverlayBlurController.update();
                }
                mOverlayBlurController.applyActual();
            }

            renderer.frame.render();
        }
    }

    /**
     * Tells if preview and overlay have a similar aspect ratio.
     * When this method returns false, the renderer only clears the screen for that frame.
     *
     * @param widthA base view width
     * @param heightA base view height
     * @param widthB overlay width
     * @param heightB overlay height
     * @return similar aspects or not
     */
    private static boolean isSimilarAspect(int widthA, int heightA, int widthB, int heightB) {
        // Any non-positive side gives false, which also avoids dividing by zero.
        if (widthA < 1 || heightA < 1 || widthB < 1 || heightB < 1) {
            return false;
        }

        float ratioA = (float) widthA / heightA;
        float ratioB = (float) widthB / heightB;
        return Math.abs(ratioA - ratioB) <= ASPECT_TOLERANCE;
    }

    /* ================================================================================ */
    /*                                                               Shader relevant code */
    /* ================================================================================ */

    private void createAllShaders() {
        // Programs left from an earlier surface are deleted before new ones are made.
        if (mPreviewFrameShader != 0) {
            ShaderProgramFactory.deleteShaderProgram(mPreviewFrameShader);
        }
        mPreviewFrameShader = ShaderProgramFactory.createYuvFrameShaderProgram(getContext());

        if (mOverlayFrameShader != 0) {
            ShaderProgramFactory.deleteShaderProgram(mOverlayFrameShader);
        }
        mOverlayFrameShader = ShaderProgramFactory.createAlphaMaskedBlurredYuvFrameShaderProgram(getContext());
    }

    /**
     * Deletes both programs and resets the handles to 0, so createAllShaders will not delete them
     * a second time.
     */
    private void releaseAllShaders() {
        ShaderProgramFactory.deleteShaderProgram(mPreviewFrameShader);
        ShaderProgramFactory.deleteShaderProgram(mOverlayFrameShader);

        mPreviewFrameShader = 0;
        mOverlayFrameShader = 0;
    }

    private static native void splitYuv(
            int width, int height, byte[] iy, byte[] iuv, byte[] oy, byte[] ouv, int inset);

    /**
     * Set view finder mirrored.
     *
     * @param isMirrored true to render the view finder mirrored horizontally.
     */
    public void setMirrored(final boolean isMirrored) {
        // The ready flag is dropped at once, but the mirror flag changes only when the queued
        // runnable runs.
        mIsReadyToRender = false;
        requestAction(new Runnable() {
            @Override
            public void run() {
                mIsMirrored = isMirrored;
            }
        });
    }

    /**
     * Contains area and its mask bitmap for viewfinder blurred area.
     */
    private static class OverlayRenderer {
        /**
         * frame draws the blur, sizeRect is the blur area in view pixels as given to
         * setBlurTargetAreas, and maskBitmap shapes the blur edges.
         */
        public final AlphaMaskedBlurredYuvFrame frame;
        public final Rect sizeRect;
        public final Bitmap maskBitmap;

        public OverlayRenderer(AlphaMaskedBlurredYuvFrame inFrame,
                               Rect inSizeRect,
                               Bitmap inMaskBitmap) {
            frame = inFrame;
            sizeRect = inSizeRect;
            maskBitmap = inMaskBitmap;
        }
    }

    /**
     * Buffers containing input image.
     * This class is used to make sure the texture size is consistent
     * throughout the update method.
     */
    private static class InputImageBuffer {
        /**
         * These wrap the caller's array without copying, so changes the caller later makes to that
         * array show up in later draws.
         */
        public ByteBuffer bufferY = null;
        public ByteBuffer bufferVu = null;
        public final Rect size;
        public final int format;

        /**
         * Input image width and height should be multiple of 2
         * as constraint of NV21 interleaved format.
         * @param size Input image size in pixel.
         * @param format Input image format.
         */
        public InputImageBuffer(Rect size, int format) {
            // The size is copied before validation; width and height must both be even, since NV21
            // shares one VU pair per 2x2 pixel block.
            this.size = new Rect(size);
            this.format = format;
            if (size.width() % 2 != 0 || size.height() % 2 != 0) {
                throw new IllegalArgumentException("This buffer expects image that width and "
                                                 + "height are multiple of 2.");
            }
        }

        public void write(byte[] inputData) {
            if (inputData != null) {
                switch (format) {
                case ImageFormat.NV21:
                {
                    // NV21 holds a full-size Y plane plus a half-size interleaved VU plane. For
                    // example, 640x480 needs 307200 + 153600 = 460800 bytes.
                    final int EXPECTED_DATA_LEN =
                            size.width() * size.height() * 3 / 2;
                    if (inputData.length != EXPECTED_DATA_LEN) {
                        CameraLogger.e(TAG, "BlurViewFinder.request():[Invalid Data Length]"
                              + " [data.length = " + inputData.length + "]"
                              + " [EXPECTED = " + EXPECTED_DATA_LEN + "]");
                    } else {
                        bufferY =  ByteBuffer.wrap(inputData, 0
                                       , size.width() * size.height());
                        // ByteBuffer.wrap with an offset sets the buffer position to width×height,
                        // and its backing array is still the whole input array.
                        bufferVu = ByteBuffer.wrap(inputData, size.width() * size.height()
                                       , size.width() * size.height() / 2);
                    }
                    break;
                }
                // Other formats are accepted by the constructor but never written, so their
                // buffers stay null.
                default:
                    break;
                }
            }
        }
    }
}
