/*
 * Draws a rectangle filled with one RGBA color, using a GLES 2.0 shader program supplied from
 * outside. The rectangle is sized by getWidthNorm/getHeightNorm and placed by the inherited local
 * and global matrices. setShaderProgram needs a current GL context and must come before render: it
 * looks up the shader variable locations, checks the link status and uploads the vertex and
 * texture-coordinate buffers. render enables the two attribute arrays and the program, draws, then
 * disables the arrays again. release clears the program id and deletes the buffers; setColor and
 * setAlpha only change the stored color, which is sent on each draw.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.nio.FloatBuffer;

/**
 * Simple drawing frame class.
 * alpha, color.
 */
public class SimpleFrame extends RenderBase implements AlphaBlendable {
    private static final String TAG = SimpleFrame.class.getSimpleName();
    /**
     * Zero means no program: enableShaderProgram refuses to draw in this state, which holds before
     * setShaderProgram and after release.
     */
    private int mShaderProgram = 0;
    private int mVertexInGLSL = 0;
    private int mTexCoordInGLSL = 0;
    private int mMvpMatrixInGLSL = 0;
    private int mSimpleColorInGLSL = 0;
    /**
     * One-element arrays because glGenBuffers and glDeleteBuffers pass buffer names through an int
     * array; each starts as name 0.
     */
    private int[] mBackgroundVertexBuffer = new int[1];
    private int[] mBackgroundTexCoordBuffer = new int[1];
    /**
     * Stored in RGBA order and sent unchanged to the simpleColor uniform on every draw.
     */
    private float[] mColor = new float[4];

    /**
     * The constructor.
     * @param context The activity context
     * @param view The host view
     */
    public SimpleFrame(Context context, View view) {
        super(context, view);
    }

    /**
     * Sets the shader program and initializes its attribute and uniform locations.
     * @param shaderProgram The shader program ID.
     */
    public void setShaderProgram(int shaderProgram) {
        mShaderProgram = shaderProgram;

        // A failure is logged and not rethrown, so callers get no signal; the buffers are only
        // created when every lookup and the link check succeed.
        try {
            initializeShaderProgram();
        } catch (OpenGlException e) {
            CameraLogger.e(TAG, "OpenGL initialize Error.");
            e.printStackTrace();
        }
    }

    /**
     * Color of this frame.
     * @param r Red component.
     * @param g Green component.
     * @param b Blue component.
     * @param a Alpha component.
     */
    public void setColor(float r, float g, float b, float a) {
        mColor[0] = r;
        mColor[1] = g;
        mColor[2] = b;
        mColor[3] = a;
    }

    /**
     * Implement AlphaBlendable.
     * @param alpha The alpha value for final blending.
     */
    public void setAlpha(float alpha) {
        // Replaces only the alpha given to setColor; the red, green and blue parts stay as they
        // were.
        mColor[3] = alpha;
    }

    @Override
    public void release() {
        super.release();

        // Zeroing the program id makes any later render log an error and skip drawing until
        // setShaderProgram is called again.
        finalizeShaderProgram();
    }

    @Override
    public void render() {
        if (!isVisible()) {
            return;
        }

        // Relations of up/down are fixed for below sequences.
        if (!enableLocalFunctions()) {
            // Enabling the attribute arrays happens before the program check, so they are disabled
            // here even on failure; otherwise they would stay enabled in the shared GL state.
            CameraLogger.e(TAG, "render():[Enable functions failed.]");
            disableLocalFunctions();
        } else {
            doRender();
            /* End of rendering the final texture */
            if (!disableLocalFunctions()) {
                CameraLogger.e(TAG, "render():[Disable functions failed.]");
            }
        }
    }

    private boolean enableLocalFunctions() {
        GLES20.glEnableVertexAttribArray(mVertexInGLSL);
        GLES20.glEnableVertexAttribArray(mTexCoordInGLSL);

        boolean result = true;
        if (!enableShaderProgram()) {
            CameraLogger.e(TAG, "enableFunctions():[Enable shader program failed.]");
            result = false;
        }

        return result;
    }

    private boolean enableShaderProgram() {
        boolean result = true;

        if (mShaderProgram == 0) {
            CameraLogger.e(TAG, "enableRgb2RgbShaderProgram():[Program is Invalid]");
            result = false;
        } else {
            GLES20.glUseProgram(mShaderProgram);
            // Validation problems are picked up through the GL error check that follows, which
            // turns the result false.
            GLES20.glValidateProgram(mShaderProgram);

            if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
                CameraLogger.e(TAG, "enableRgb2RgbShaderProgram():[Program Error]");
                result = false;
            }
        }

        return result;
    }

    private boolean disableLocalFunctions() {
        GLES20.glDisableVertexAttribArray(mVertexInGLSL);
        GLES20.glDisableVertexAttribArray(mTexCoordInGLSL);

        return true;
    }

    private void doRender() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBackgroundVertexBuffer[0]);
        // Three tightly packed floats per vertex, read from offset 0; unbinding afterwards is fine
        // because the attribute keeps the buffer that was bound when its pointer was set.
        GLES20.glVertexAttribPointer(mVertexInGLSL, 3,
                GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBackgroundTexCoordBuffer[0]);
        GLES20.glVertexAttribPointer(mTexCoordInGLSL, 2,
                GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glUniform4f(mSimpleColorInGLSL, mColor[0], mColor[1], mColor[2], mColor[3]);
        if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
            CameraLogger.e(TAG, "clearAndResetSurface():[Texture binder Error]");
        }

        // The result is global × (sequencedLocal × identity), so the identity adds nothing and the
        // draw uses global × local in column-major order.
        float[] mvpMatrix = new float[16];
        float[] localMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.multiplyMM(localMatrix, 0, mSequencedLocalMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mGlobalMatrix, 0, localMatrix, 0);
        GLES20.glUniformMatrix4fv(mMvpMatrixInGLSL, 1, false, mvpMatrix, 0);

        // The four vertices run top-left, bottom-left, top-right, bottom-right, so the strip forms
        // two triangles that cover the whole rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
            CameraLogger.e(TAG, "clearAndResetSurface():[Draw frame Error]");
        }
    }

    private void initializeShaderProgram() throws OpenGlException {

        // The names must match the shader's variables; an unknown name yields location -1, which
        // raises no GL error, so the check after it won't catch it.
        mVertexInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "vertex");
        ExtendedGlSurfaceView.checkGlErrorWithException();
        mTexCoordInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "texCoord");
        ExtendedGlSurfaceView.checkGlErrorWithException();
        mMvpMatrixInGLSL = GLES20.glGetUniformLocation(mShaderProgram, "mvpMatrix");
        ExtendedGlSurfaceView.checkGlErrorWithException();
        mSimpleColorInGLSL = GLES20.glGetUniformLocation(mShaderProgram, "simpleColor");
        ExtendedGlSurfaceView.checkGlErrorWithException();

        int[] statusChecker = new int[1];
        // A zero link status means the program failed to link, and the buffers are then left
        // uncreated.
        GLES20.glGetProgramiv(mShaderProgram, GLES20.GL_LINK_STATUS, statusChecker, 0);
        ExtendedGlSurfaceView.checkGlErrorWithException();
        if (statusChecker[0] == 0) {
            String msg = "SimpleFrame.initializeShaderProgram():[Program link Error]";
            CameraLogger.e(TAG, msg);
            throw new OpenGlException(msg);
        }

        initializeVertexAndTextureCoordinatesBuffer();
    }

    private void initializeVertexAndTextureCoordinatesBuffer() {
        // Deletes buffers from an earlier setShaderProgram call before new names are generated; on
        // the first call the names are 0, which GL ignores.
        finalizeVertexAndTextureCoordinatesBuffer();
        // With widthNorm 0.5 and heightNorm 1.0, x spans -0.5 to 0.5 and y spans -1 to 1, before
        // the MVP matrix is applied.
        final float[] VERTEX_BACKGROUND ={
                /*     Vertex         */
                -1.0f * getWidthNorm() , 1.0f * getHeightNorm(), 0.0f,
                -1.0f * getWidthNorm(), -1.0f * getHeightNorm(), 0.0f,
                1.0f * getWidthNorm(), 1.0f * getHeightNorm(), 0.0f,
                1.0f * getWidthNorm(), -1.0f * getHeightNorm(), 0.0f
        };
        final FloatBuffer VERTEX_BUFFER = ExtendedGlSurfaceView.allocFloatBuffer(VERTEX_BACKGROUND);

        final float[] TEX_COORD_BACKGROUND = {
                /*     TextureCoord        */
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };
        final FloatBuffer TEX_COORD_BUFFER = ExtendedGlSurfaceView.allocFloatBuffer(TEX_COORD_BACKGROUND);

        GLES20.glGenBuffers(mBackgroundVertexBuffer.length, mBackgroundVertexBuffer, 0);
        GLES20.glGenBuffers(mBackgroundTexCoordBuffer.length, mBackgroundTexCoordBuffer, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBackgroundVertexBuffer[0]);
        // Size is in bytes: float count times 4, so the 12 vertex floats give 48 bytes and the 8
        // texture floats give 32.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, VERTEX_BUFFER.limit()
                * 4, VERTEX_BUFFER, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBackgroundTexCoordBuffer[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, TEX_COORD_BUFFER.limit()
                * 4, TEX_COORD_BUFFER, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void finalizeShaderProgram() {
        mShaderProgram = 0;
        finalizeVertexAndTextureCoordinatesBuffer();
    }

    private void finalizeVertexAndTextureCoordinatesBuffer() {
        GLES20.glDeleteBuffers(mBackgroundVertexBuffer.length, mBackgroundVertexBuffer, 0);

        GLES20.glDeleteBuffers(mBackgroundTexCoordBuffer.length, mBackgroundTexCoordBuffer, 0);
    }
}
