/*
 * Renders a line of text as a textured quad in OpenGL ES 2.0: the text is drawn with an Android
 * Canvas into an ARGB bitmap, and that bitmap is uploaded into a single GL texture. The
 * constructor sizes the bitmap and paint from the text rectangle and creates the texture.
 * setShaderProgram must come next; it looks up the shader inputs and builds the quad's vertex
 * buffers. After that, setText redraws and re-uploads the bitmap, and render draws it using the
 * inherited matrices. release frees the buffers, texture and bitmap.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.nio.FloatBuffer;

/**
 * This class draws the text to the texture.
 */
public class TextFrame extends RenderBase implements AlphaBlendable {

    private static final String TAG = TextFrame.class.getSimpleName();

    /**
     * Used both as the array slot in mTexture and as the sampler value given to uTextureRgb, so
     * the sampler reads texture unit 0, which doRender activates.
     */
    private static final int TEXTURE_INDEX_0 = 0;

    /**
     * Zero means no program has been set or it has been released; enableShaderProgram refuses to
     * draw in that case.
     */
    private int mShaderProgram = 0;
    private int mBgVertexInGLSL = 0;
    private int mBgTexCoordInGLSL = 0;
    private int mBgMvpMatrixInGLSL = 0;

    private final int[] mTexture = new int[1];
    private Rect mTextRect = null;
    private Bitmap mTextBitmap = null;
    private Canvas mTextCanvas = null;
    private Paint mTextPaint = new Paint();
    private Rect mTextBounds = new Rect();
    /**
     * Fraction of the main view covered by the text rectangle, applied as a scale in doRender.
     */
    private float mTextWidthScaleRate = 0;
    private float mTextHeightScaleRate = 0;

    private int[] mBackgroundVertexBuffer = new int[1];
    private int[] mBackgroundTexCoordBuffer = new int[1];

    private float mAlpha = 1;
    private int mMaxTextLength;

    /**
     * Initializes object.
     *
     * @param context The context.
     * @param mainView The main view.
     * @param textRect The text area.
     * @param maxTextLength The maximum string length.
     */
    public TextFrame(Context context, View mainView,
            Rect textRect, int maxTextLength) {
        super(context, mainView);
        mTextRect = textRect;
        // The float cast keeps the fraction: a 200-pixel rect in a 1000-pixel view gives 0.2
        // rather than the integer 0.
        mTextWidthScaleRate = mTextRect.width() / (float) mainView.getWidth();
        mTextHeightScaleRate = mTextRect.height() / (float) mainView.getHeight();
        mMaxTextLength = maxTextLength;
        // glGenTextures needs a current GL context on the calling thread, so the constructor needs
        // one too.
        initializeTextures();
    }

    /**
     * Sets shader program.
     *
     * @param program Shader program.
     */
    public void setShaderProgram(int program) {
        mShaderProgram = program;
        try {
            // A failure is only logged. The handle stays non-zero, and when the link check fails
            // the vertex buffers are not built.
            initializeShaderProgram();
        } catch (OpenGlException e) {
            CameraLogger.e(TAG, "OpenGL initialize Error.");
            e.printStackTrace();
        }
    }

    /**
     * Sets the text.
     *
     * @param text The text.
     */
    public void setText(String text) {
        // The bounds give the glyph height used to centre the baseline vertically. A null text
        // throws at text.length().
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        // Clearing to transparent wipes the previous string, so earlier text never shows through.
        mTextCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // The paint is centre-aligned, so x is the bitmap's middle. For a bitmap 100 high and text
        // bounds 40 high, the baseline is at 50 + 20 = 70 (integer division).
        mTextCanvas.drawText(text, mTextBitmap.getWidth() / 2,
                mTextBitmap.getHeight() / 2 + mTextBounds.height() / 2, mTextPaint);
        reloadBitmapToTexture();
    }

    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public void release() {
        super.release();
        // Only drops the program handle; the program object itself is not deleted here.
        finalizeShaderProgram();
        finalizeTextures();
    }

    @Override
    public void render() {
        if (isVisible()) {
            // Attribute arrays are disabled again after a failed enable too.
            if (!enableLocalFunctions()) {
                CameraLogger.e(TAG, "render():[Enable functions failed.]");
                disableLocalFunctions();
            } else {
                doRender();
                if (!disableLocalFunctions()) {
                    CameraLogger.e(TAG, "render():[Disable functions failed.]");
                }
            }
        }
    }

    /**
     * Enables local functions.
     *
     * @return true if local functions are enabled successfully.
     */
    private boolean enableLocalFunctions() {
        boolean result = true;
        GLES20.glEnableVertexAttribArray(mBgVertexInGLSL);
        GLES20.glEnableVertexAttribArray(mBgTexCoordInGLSL);
        // enableShaderProgram fails both when no program is set and when use/validate raises a GL
        // error.
        if (!enableShaderProgram()) {
            result = false;
            CameraLogger.e(TAG, "enableFunctions():[Enable shader program failed.]");
        }
        return result;
    }

    /**
     * Enables shader program.
     *
     * @return true if shader program is enabled successfully.
     */
    private boolean enableShaderProgram() {
        boolean result = true;
        if (mShaderProgram == 0) {
            result = false;
            CameraLogger.e(TAG, "enableShaderProgram():[Program is Invalid]");
        } else {
            GLES20.glUseProgram(mShaderProgram);
            GLES20.glValidateProgram(mShaderProgram);
            if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
                result = false;
                CameraLogger.e(TAG, "enableShaderProgram():[Program Error]");
            }
        }
        return result;
    }

    /**
     * Disables local functions.
     *
     * @return true if local functions are disabled successfully.
     */
    private boolean disableLocalFunctions() {
        boolean result = true;
        GLES20.glDisableVertexAttribArray(mBgVertexInGLSL);
        GLES20.glDisableVertexAttribArray(mBgTexCoordInGLSL);
        // Always true; only the enable side can report failure.
        return result;
    }

    /**
     * Renders this frame.
     */
    private void doRender() {
        // Each attribute pointer is recorded while its buffer is bound, so unbinding afterwards
        // leaves the pointer aimed at that buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBackgroundVertexBuffer[0]);
        GLES20.glVertexAttribPointer(mBgVertexInGLSL, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBackgroundTexCoordBuffer[0]);
        GLES20.glVertexAttribPointer(mBgTexCoordInGLSL, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[TEXTURE_INDEX_0]);
        if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
            CameraLogger.e(TAG, "doRender():[Texture binder Error]");
        }

        // Uniform locations are fetched on every frame rather than cached like the attribute
        // locations.
        int textureHandle = GLES20.glGetUniformLocation(mShaderProgram, "uTextureRgb");
        GLES20.glUniform1i(textureHandle, TEXTURE_INDEX_0);

        int alphaHandle = GLES20.glGetUniformLocation(mShaderProgram, "uAlpha");
        GLES20.glUniform1f(alphaHandle, mAlpha);

        float[] mvpMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);

        float[] localScaler = new float[16];
        Matrix.setIdentityM(localScaler, 0);
        // Scales the quad so it covers only the text rect's share of the view, e.g. 0.2 by 0.1.
        ExtendedGlSurfaceView.scale(localScaler, mTextWidthScaleRate, mTextHeightScaleRate, 1f);

        float[] localMatrix = new float[16];
        Matrix.multiplyMM(localMatrix, 0,
                mSequencedLocalMatrix, 0, localScaler, 0);
        // The scaled result is written back into the inherited mSequencedLocalMatrix, so that
        // field holds the scaled matrix after this call.
        System.arraycopy(localMatrix, 0, mSequencedLocalMatrix, 0, localMatrix.length);

        // mvpMatrix is still identity here, so this product equals mSequencedLocalMatrix; the
        // final MVP is the global matrix times that local matrix.
        Matrix.multiplyMM(localMatrix, 0, mSequencedLocalMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mGlobalMatrix, 0, localMatrix, 0);
        GLES20.glUniformMatrix4fv(mBgMvpMatrixInGLSL, 1, false, mvpMatrix, 0);
        // Four vertices as a strip form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
            CameraLogger.e(TAG, "clearAndResetSurface():[Draw frame Error]");
        }
    }

    /**
     * Initializes shader program.
     *
     * @throws OpenGlException when OpenGL error occurred.
     */
    private void initializeShaderProgram() throws OpenGlException {
        mBgVertexInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "vertex");
        // Each lookup is checked at once, so the first GL error aborts setup with an
        // OpenGlException.
        ExtendedGlSurfaceView.checkGlErrorWithException();

        mBgTexCoordInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "texCoord");
        ExtendedGlSurfaceView.checkGlErrorWithException();

        mBgMvpMatrixInGLSL = GLES20.glGetUniformLocation(mShaderProgram, "mvpMatrix");
        ExtendedGlSurfaceView.checkGlErrorWithException();

        int[] statusChecker = new int[1];
        GLES20.glGetProgramiv(mShaderProgram, GLES20.GL_LINK_STATUS, statusChecker, 0);
        ExtendedGlSurfaceView.checkGlErrorWithException();

        // A link status of zero means the program failed to link; no buffers are built in that
        // case.
        if (statusChecker[0] == 0) {
            String info = "TimeShiftSlider.initializeRgb2RgbShader():[Program link Error]";
            CameraLogger.e(TAG, info);
            throw new OpenGlException(info);
        }
        initializeVertexAndTextureCoordinatesBuffer();
    }

    /**
     * Initializes frame.
     *
     */
    private void initializeVertexAndTextureCoordinatesBuffer() {
        // Deletes any buffers from an earlier call, so calling setShaderProgram again does not
        // leave the old ones allocated.
        finalizeVertexAndTextureCoordinatesBuffer();
        // Corners in strip order: top-left, bottom-left, top-right, bottom-right, scaled by the
        // normalized width and height.
        float[] VERTEX_BACKGROUND = new float[] {
                getWidthNorm() * -1.0f, getHeightNorm() *  1.0f, 0.0f,
                getWidthNorm() * -1.0f, getHeightNorm() * -1.0f, 0.0f,
                getWidthNorm() *  1.0f, getHeightNorm() *  1.0f, 0.0f,
                getWidthNorm() *  1.0f, getHeightNorm() * -1.0f, 0.0f
        };
        FloatBuffer vertexBuf = ExtendedGlSurfaceView.allocFloatBuffer(VERTEX_BACKGROUND);

        // Each texture coordinate pair matches the vertex in the same position, mapping the whole
        // bitmap onto the quad.
        FloatBuffer texCoordBuf = ExtendedGlSurfaceView.allocFloatBuffer(new float[] {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f});
        GLES20.glGenBuffers(mBackgroundVertexBuffer.length, mBackgroundVertexBuffer, 0);
        GLES20.glGenBuffers(mBackgroundTexCoordBuffer.length, mBackgroundTexCoordBuffer, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBackgroundVertexBuffer[0]);
        // limit() counts floats and each float is 4 bytes: 12 floats give 48 bytes here, and 8
        // give 32 bytes for the coordinates.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuf.limit() * 4,
                vertexBuf, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBackgroundTexCoordBuffer[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordBuf.limit() * 4,
                texCoordBuf, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Finalizes shader program.
     *
     */
    private void finalizeShaderProgram() {
        mShaderProgram = 0;
        finalizeVertexAndTextureCoordinatesBuffer();
    }

    /**
     * Finalizes frame.
     *
     */
    private void finalizeVertexAndTextureCoordinatesBuffer() {
        GLES20.glDeleteBuffers(mBackgroundVertexBuffer.length, mBackgroundVertexBuffer, 0);
        GLES20.glDeleteBuffers(mBackgroundTexCoordBuffer.length, mBackgroundTexCoordBuffer, 0);
    }

    private void initializeTextures() {
        GLES20.glGenTextures(1, mTexture, 0);

        mTextBitmap = Bitmap.createBitmap(mTextRect.width(), mTextRect.height(),
                Bitmap.Config.ARGB_8888);
        mTextCanvas = new Canvas(mTextBitmap);
        mTextCanvas.drawColor(Color.TRANSPARENT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Align.CENTER);
        // Integer division fits roughly maxTextLength characters across the rect, e.g. 300 / 10 =
        // 30. A maxTextLength of zero throws ArithmeticException.
        mTextPaint.setTextSize(mTextRect.width() / mMaxTextLength);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setColor(Color.WHITE);
        // A one-pixel black shadow offset by (1, 1) keeps the white text readable over light
        // backgrounds.
        mTextPaint.setShadowLayer(1, 1, 1, Color.BLACK);
        // Uploads the still-empty bitmap so the texture has storage and size before any text is
        // set.
        reloadBitmapToTexture();
    }

    private void reloadBitmapToTexture() {
        ExtendedGlSurfaceView.bindTextureAndBitmap(
                mTexture[TEXTURE_INDEX_0], mTextBitmap);
    }

    /**
     * Finalizes textures and the text bitmap.
     *
     */
    private void finalizeTextures() {
        // The zero checks and the resets make a second release skip the texture delete and the
        // bitmap recycle.
        if (mTexture[TEXTURE_INDEX_0] != 0) {
            GLES20.glDeleteTextures(1, mTexture, 0);
            mTexture[TEXTURE_INDEX_0] = 0;
        }
        if (mTextBitmap != null && !mTextBitmap.isRecycled()) {
            mTextBitmap.recycle();
        }
        mTextBitmap = null;
        mTextCanvas = null;
        // Clearing the canvas means setText fails with a NullPointerException after release.
        mTextRect = null;
    }
}
