package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.view.View;

/**
 * Renders a YUV frame blurred inside one area and transparent outside it. The alpha mask is
 * stretched over the area and shapes the blur's edge; the frame alpha fades the whole blur.
 */
public class AlphaMaskedBlurredYuvFrame extends YuvFrame {

    private static final int TEXTURE_INDEX_ALPHA_MASK = 2;

    /**
     * Distance between two blur samples, in screen pixels.
     */
    private static final float BLUR_SAMPLE_STEP_PIXELS = 4.0f;

    private final int[] mAlphaMaskTexture = new int[1];

    private Bitmap mAlphaMask = null;

    /**
     * Blur area in texture coordinates: left, top, right, bottom.
     */
    private final float[] mBlurArea = new float[4];

    /**
     * Blur sample step in texture coordinates: x, y.
     */
    private final float[] mBlurStep = new float[2];

    /**
     * Constructor. A GL context must be current.
     *
     * @param context Context.
     * @param surfaceView GL view.
     */
    public AlphaMaskedBlurredYuvFrame(Context context, View surfaceView) {
        super(context, surfaceView);
        GLES20.glGenTextures(1, mAlphaMaskTexture, 0);
    }

    /**
     * Sets where the blur applies. Runs on the GL thread: a new mask is uploaded at once.
     *
     * @param blurRect Blur area in pixels, relative to the draw area.
     * @param outputDrawArea Area the frame is drawn to, in pixels.
     * @param alphaMask Mask stretched over the blur area; its alpha weighs the blur.
     */
    public void setBlurArea(Rect blurRect, Rect outputDrawArea, Bitmap alphaMask) {
        float width = outputDrawArea.width();
        float height = outputDrawArea.height();
        // Texture v runs down like pixel rows, so both axes map directly.
        mBlurArea[0] = blurRect.left / width;
        mBlurArea[1] = blurRect.top / height;
        mBlurArea[2] = blurRect.right / width;
        mBlurArea[3] = blurRect.bottom / height;
        mBlurStep[0] = BLUR_SAMPLE_STEP_PIXELS / width;
        mBlurStep[1] = BLUR_SAMPLE_STEP_PIXELS / height;

        if (alphaMask != mAlphaMask) {
            mAlphaMask = alphaMask;
            ExtendedGlSurfaceView.bindTextureAndBitmap(mAlphaMaskTexture[0], alphaMask);
        }
    }

    @Override
    public void release() {
        super.release();
        GLES20.glDeleteTextures(1, mAlphaMaskTexture, 0);
        mAlphaMask = null;
    }

    @Override
    protected void doRender() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + TEXTURE_INDEX_ALPHA_MASK);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mAlphaMaskTexture[0]);

        int alphaMask = GLES20.glGetUniformLocation(mShaderProgram, "textureAlphaMask");
        GLES20.glUniform1i(alphaMask, TEXTURE_INDEX_ALPHA_MASK);
        int blurArea = GLES20.glGetUniformLocation(mShaderProgram, "blurArea");
        GLES20.glUniform4f(blurArea, mBlurArea[0], mBlurArea[1], mBlurArea[2], mBlurArea[3]);
        int blurStep = GLES20.glGetUniformLocation(mShaderProgram, "blurStep");
        GLES20.glUniform2f(blurStep, mBlurStep[0], mBlurStep[1]);

        // The Y and VU textures go to units 0 and 1; the mask stays bound to unit 2.
        super.doRender();
    }

    /**
     * Moves a blur level step by step toward a target and applies it to one frame as its alpha,
     * so the blur fades in and out over several frames.
     */
    public static class BlurIncrementalController {

        private final float mInitial;

        private final float mStep;

        private float mActual;

        private float mTarget;

        private AlphaMaskedBlurredYuvFrame mTargetElement = null;

        /**
         * Constructor.
         *
         * @param initial Level to start from and to reset to.
         * @param step Change per update().
         */
        public BlurIncrementalController(float initial, float step) {
            mInitial = initial;
            mStep = step;
            mActual = initial;
            mTarget = initial;
        }

        /**
         * @param element Frame applyActual() writes to, or null for none.
         */
        public void setTargetElement(AlphaMaskedBlurredYuvFrame element) {
            mTargetElement = element;
        }

        /**
         * @param target Level to move toward.
         */
        public void updateTarget(float target) {
            mTarget = target;
        }

        /**
         * Sets the level back to the initial one.
         */
        public void resetActual() {
            mActual = mInitial;
        }

        /**
         * Moves the level one step toward the target, without passing it.
         */
        public void update() {
            if (mActual < mTarget) {
                mActual = Math.min(mActual + mStep, mTarget);
            } else if (mTarget < mActual) {
                mActual = Math.max(mActual - mStep, mTarget);
            }
        }

        /**
         * Applies the level to the target frame.
         */
        public void applyActual() {
            if (mTargetElement != null) {
                mTargetElement.setAlpha(mActual);
            }
        }
    }
}
