/*
 * Draws a camera frame stored as two planes, a full-size Y plane and a half-size interleaved VU
 * plane, as a textured quad through a shader program supplied from outside. The constructor
 * generates both texture names. setShaderProgram looks up the shader's attribute and uniform
 * locations, checks the link status and builds the quad's vertex and texture-coordinate buffers.
 * setTextureYvu uploads plane data into the two textures, and render binds all of this and draws.
 * A program must be set before render, because a zero handle makes render return without drawing,
 * and release clears the handle and deletes buffers and textures.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Render a frame in YUV format.
 */
public class YuvFrame extends RenderBase implements AlphaBlendable {

    private static final String TAG = YuvFrame.class.getSimpleName();

    /**
     * Each texture index is also used as a texture unit number: index 0 is bound on GL_TEXTURE0
     * and given to sampler textureY, and index 1 on GL_TEXTURE1 to textureVu, so changing a
     * constant moves both the binding and the sampler.
     */
    protected static final int TEXTURE_INDEX_Y = 0;

    protected static final int TEXTURE_INDEX_VU = 1;

    private static final int NUM_OF_FRAME_TEXTURES = 2;

    /**
     * shader program
     */
    protected int mShaderProgram = 0;

    /**
     * texture names
     */
    private int[] mFrameTextures = new int[NUM_OF_FRAME_TEXTURES];

    /**
     * Pointer of vertex in GLSL.
     */
    protected int mFrameVertexInGLSL;

    /**
     * Pointer of texture coordinates in GLSL.
     */
    protected int mFrameTexCoordInGLSL;

    /**
     * Pointer of MVP matrix in GLSL.
     */
    protected int mFrameMvpMatrixInGLSL;

    /**
     * vertex buffers
     */
    protected int[] mVertexBuffers = new int[1];

    /**
     * texture coordinates buffers
     */
    protected int[] mTexCoordBuffers = new int[1];

    /**
     * Holds the buffers last passed to setTextureYvu; their contents are uploaded at once by
     * setFrameTextures, and no other method here reads these fields.
     */
    private ByteBuffer mBufferY = null;

    private ByteBuffer mBufferVu = null;

    /**
     * Starts fully at 1.0 and is sent unchanged to the shader's uAlpha uniform on every draw.
     */
    protected float mAlpha = 1.0f;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param surfaceView GL surface view.
     */
    public YuvFrame(Context context, View surfaceView) {
        super(context, surfaceView);
        // Texture names are generated during construction, so a GL context must be current here;
        // their pixel data arrives later through setTextureYvu.
        initializeTextures();
    }

    /**
     * Set shader program.
     *
     * @param program Shader program.
     */
    public void setShaderProgram(int program) {
        // The handle is stored before initialization because the location lookups read it; an
        // OpenGlException is only logged, so the caller gets no failure signal and the handle
        // keeps its new value.
        mShaderProgram = program;
        try {
            initializeShaderProgram();
        } catch (OpenGlException e) {
            CameraLogger.e(TAG, "OpenGL initialize Error.");
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        // Clearing the program handle after the base release makes any later render return early;
        // buffers are deleted inside this call and textures on the next line.
        finalizeShaderProgram();
        finalizeTextures();
    }

    /**
     * Set textures to render.
     *
     * @param width Width.
     * @param height Height.
     * @param bufferY Y.
     * @param bufferVu VU.
     */
    public void setTextureYvu(int width, int height, ByteBuffer bufferY, ByteBuffer bufferVu) {
        // width and height describe the Y plane; the VU plane is uploaded at half of each, so
        // 1920x1080 gives a 960x540 VU texture and an odd width such as 641 gives 320 by integer
        // division.
        mBufferY = bufferY;
        mBufferVu = bufferVu;
        setFrameTextures(mBufferY, mBufferVu, width, height);
    }

    @Override
    public void render() {
        if (isVisible()) {
            // If enabling fails, the method returns before drawing, and the attribute arrays
            // enabled just before are disabled again.
            if (!enableLocalFunctions()) {
                CameraLogger.e(TAG, "render():[Enable functions failed.]");
                disableLocalFunctions();
                return;
            }
            doRender();
            if (!disableLocalFunctions()) {
                CameraLogger.e(TAG, "render():[Disable functions failed.]");
            }
        }
    }

    private boolean enableLocalFunctions() {
        // The arrays are enabled before the program check, which is why render's failure path
        // disables them again.
        GLES20.glEnableVertexAttribArray(mFrameVertexInGLSL);
        GLES20.glEnableVertexAttribArray(mFrameTexCoordInGLSL);

        if (!enableShaderProgram()) {
            CameraLogger.e(TAG, "enableFunctions():[Enable shader program failed.]");
            return false;
        }
        return true;
    }

    private boolean enableShaderProgram() {
        if (mShaderProgram == 0) {
            CameraLogger.e(TAG, ".enableYuv2RgbShaderProgram():[Program is Invalid]");
            return false;
        }

        GLES20.glUseProgram(mShaderProgram);
        // Only the GL error flag read by isGlErrorOccurred decides success; the validate status
        // itself is never queried.
        GLES20.glValidateProgram(mShaderProgram);
        if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
            CameraLogger.e(TAG, ".enableYuv2RgbShaderProgram():[Program Error]");
            return false;
        }
        return true;
    }

    private boolean disableLocalFunctions() {
        GLES20.glDisableVertexAttribArray(mFrameVertexInGLSL);
        GLES20.glDisableVertexAttribArray(mFrameTexCoordInGLSL);

        return true;
    }

    /**
     * Do render.
     */
    protected void doRender() {
        // Render YUV frame texture.
        renderYuvFrame(mVertexBuffers[0],
                mTexCoordBuffers[0],
                mFrameTextures,
                mShaderProgram);
    }

    /**
     * Returns false on a texture-binding error or a draw error; doRender ignores the result, so
     * failures show only in the log.
     */
    protected boolean renderYuvFrame(
            int vertexBufObj,
            int texCoordBufObj,
            int[] yuvTextures,
            int shaderProgramObject) {

        // Enable vertex buffer and set to pointer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufObj);
        // Three tightly packed floats (x, y, z) per vertex from offset 0 of the bound buffer; the
        // attribute records this buffer, so unbinding afterwards does not detach it.
        GLES20.glVertexAttribPointer(mFrameVertexInGLSL, 3, GLES20.GL_FLOAT, false, 0, 0);

        // Enable texture coordinates buffer and set to pointer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufObj);
        GLES20.glVertexAttribPointer(mFrameTexCoordInGLSL, 2, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Set textures.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[TEXTURE_INDEX_Y]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[TEXTURE_INDEX_VU]);

        if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
            CameraLogger.e(TAG, ".draw():[Texture binder Error]");
            return false;
        }

        // A sampler uniform takes a texture unit number, so these values must match the
        // glActiveTexture units chosen above.
        int uniformTextureY = GLES20.glGetUniformLocation(shaderProgramObject, "textureY");
        int uniformTextureVu = GLES20.glGetUniformLocation(shaderProgramObject, "textureVu");
        GLES20.glUniform1i(uniformTextureY, TEXTURE_INDEX_Y);
        GLES20.glUniform1i(uniformTextureVu, TEXTURE_INDEX_VU);

        // Transmit alpha.
        int alpha = GLES20.glGetUniformLocation(shaderProgramObject, "uAlpha");
        GLES20.glUniform1f(alpha, mAlpha);

        float[] mvpMatrix = new float[16];
        float[] localMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);
        // Multiplying by identity leaves mSequencedLocalMatrix as it is, so the final matrix is
        // global × local, and with column vectors the local transform acts on a vertex first.
        Matrix.multiplyMM(localMatrix, 0, mSequencedLocalMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mGlobalMatrix, 0, localMatrix, 0);
        GLES20.glUniformMatrix4fv(mFrameMvpMatrixInGLSL, 1, false, mvpMatrix, 0);

        // Draw.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (ExtendedGlSurfaceView.isGlErrorOccurred()) {
            CameraLogger.e(TAG, ".render():[Draw frame Error]");
            return false;
        }
        return true;
    }

    /**
     * Initialize shader program.
     */
    private void initializeShaderProgram() throws OpenGlException {
        mFrameVertexInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "vertex");
        // Each lookup is followed by an error check that throws OpenGlException, stopping before
        // any buffer is built.
        ExtendedGlSurfaceView.checkGlErrorWithException();
        mFrameTexCoordInGLSL = GLES20.glGetAttribLocation(mShaderProgram, "texCoord");
        ExtendedGlSurfaceView.checkGlErrorWithException();
        mFrameMvpMatrixInGLSL = GLES20.glGetUniformLocation(mShaderProgram, "mvpMatrix");
        ExtendedGlSurfaceView.checkGlErrorWithException();

        // Check for link error.
        int[] statusChecker = {0};
        GLES20.glGetProgramiv(mShaderProgram, GLES20.GL_LINK_STATUS, statusChecker, 0);
        ExtendedGlSurfaceView.checkGlErrorWithException();
        // A link status of 0 means the program is not linked, so it is rejected here with an
        // exception.
        if (statusChecker[0] == 0) {
            String errorString = "TimeShiftSlider.initializeYuv2RgbShader():"
                    + "[Program link Error]";
            CameraLogger.e(TAG, errorString);
            throw new OpenGlException(errorString);
        }
        initializeVertexAndTextureCoordinatesBuffer();
    }

    /**
     * Initialize vertex and texture coordinates buffer.
     */
    private void initializeVertexAndTextureCoordinatesBuffer() {
        // Deletes any earlier buffers first, so repeated setShaderProgram calls do not leave old
        // buffer objects behind; on the first call the names are 0, which glDeleteBuffers ignores.
        finalizeVertexAndTextureCoordinatesBuffer();

        // The quad spans ±getWidthNorm() in x and ±getHeightNorm() in y at z = 0; a width norm of
        // 0.5, for example, gives x from -0.5 to 0.5.
        float[] VERTEX = {
          -1.0f * getWidthNorm(),
          +1.0f * getHeightNorm(),
          0.0f,
          -1.0f * getWidthNorm(),
          -1.0f * getHeightNorm(),
          0.0f,
          +1.0f * getWidthNorm(),
          +1.0f * getHeightNorm(),
          0.0f,
          +1.0f * getWidthNorm(),
          -1.0f * getHeightNorm(),
          0.0f,
        };

        FloatBuffer vertexBuf = ExtendedGlSurfaceView.allocFloatBuffer(VERTEX);
        // Coordinate (0,0) pairs with the top-left vertex, and t = 0 addresses the first uploaded
        // row, so the buffer's first row appears at the top of the quad.
        FloatBuffer texCoordBuf = ExtendedGlSurfaceView.allocFloatBuffer(
                new float[] {
                        0.0f, 0.0f,
                        0.0f, 1.0f,
                        1.0f, 0.0f,
                        1.0f, 1.0f,
                }
                );
        GLES20.glGenBuffers(mVertexBuffers.length, mVertexBuffers, 0);
        GLES20.glGenBuffers(mTexCoordBuffers.length, mTexCoordBuffers, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBuffers[0]);
        // The size of float is 4 byte.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                vertexBuf.limit() * 4,
                vertexBuf,
                GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);	// unbind the buffer object.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordBuffers[0]);
        // The size of float is 4 byte.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                texCoordBuf.limit() * 4,
                texCoordBuf,
                GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Finalize shader program.
     */
    private void finalizeShaderProgram() {
        // Only the stored handle is cleared; no glDeleteProgram call is made here.
        mShaderProgram = 0;
        finalizeVertexAndTextureCoordinatesBuffer();
    }

    /**
     * Finalize vertex and texture coordinates buffer.
     */
    private void finalizeVertexAndTextureCoordinatesBuffer() {
        GLES20.glDeleteBuffers(mVertexBuffers.length, mVertexBuffers, 0);
        GLES20.glDeleteBuffers(mTexCoordBuffers.length, mTexCoordBuffers, 0);
    }

    /**
     * Initialize textures.
     */
    private void initializeTextures() {
        GLES20.glGenTextures(NUM_OF_FRAME_TEXTURES, mFrameTextures, 0);
    }

    /**
     * Finalize textures.
     */
    private void finalizeTextures() {
        GLES20.glDeleteTextures(NUM_OF_FRAME_TEXTURES, mFrameTextures, 0);
    }

    private void setFrameTextures(ByteBuffer byteBufY, ByteBuffer byteBufVu, int width, int height) {

        // Y
        createTextureAndSetTo(mFrameTextures[TEXTURE_INDEX_Y], width, height, byteBufY, GLES20.GL_LUMINANCE);
        // VU
        createTextureAndSetTo(mFrameTextures[TEXTURE_INDEX_VU], width / 2, height / 2, byteBufVu, GLES20.GL_LUMINANCE_ALPHA);
    }

    /**
     * Helper function to create texture.
     *
     * @param textureDest Destination texture.
     * @param width Buffer width.
     * @param height Buffer height.
     * @param bufferSrc Source buffer.
     * @param format Pixel format.
     */
    protected void createTextureAndSetTo(
            int textureDest,
            int width,
            int height,
            ByteBuffer bufferSrc,
            int format) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureDest);

        // Parameters.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Both filters are linear without mipmaps, so level 0 alone is enough for sampling.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // Internal format and format are the same value, and each call replaces the texture's full
        // storage at the given size.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                format,
                width, height, 0,
                format,
                GLES20.GL_UNSIGNED_BYTE,
                bufferSrc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void setAlpha(float alpha) {
        // The value is only stored; it reaches the shader on the next draw.
        mAlpha = alpha;
    }

}
