package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL surface view with the static GL helpers the frames share.
 */
public class ExtendedGlSurfaceView extends GLSurfaceView {

    private static final String TAG = ExtendedGlSurfaceView.class.getSimpleName();

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public ExtendedGlSurfaceView(Context context) {
        super(context);
    }

    /**
     * Reads every pending GL error and logs it.
     *
     * @return true if any error was pending.
     */
    public static boolean isGlErrorOccurred() {
        boolean isError = false;
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            CameraLogger.e(TAG, "isGlErrorOccurred():[GL error 0x" + Integer.toHexString(error) + "]");
            isError = true;
        }
        return isError;
    }

    /**
     * Throws if a GL error is pending.
     *
     * @throws OpenGlException The pending error.
     */
    public static void checkGlErrorWithException() throws OpenGlException {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new OpenGlException("GL error 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Copies the values into a direct buffer in native order, ready to be read from position 0.
     * Its limit is the number of values.
     *
     * @param values Values.
     * @return The buffer.
     */
    public static FloatBuffer allocFloatBuffer(float[] values) {
        // 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Scales the 4x4 matrix in place.
     */
    public static void scale(float[] matrix, float x, float y, float z) {
        Matrix.scaleM(matrix, 0, x, y, z);
    }

    /**
     * Uploads the bitmap to level 0 of the texture, with linear filters and clamped edges.
     *
     * @param texture Texture name.
     * @param bitmap Bitmap.
     */
    public static void bindTextureAndBitmap(int texture, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Draws a nine-patch resource stretched to the rectangle of the destination bitmap.
     *
     * @param context Context.
     * @param dst Bitmap to draw on.
     * @param resId Drawable resource of a nine-patch.
     * @param dstRect Where to draw it in dst.
     * @return false if the resource is no nine-patch; dst is then unchanged.
     */
    public static boolean loadBitmapFromResourceAs9Patch(
            Context context, Bitmap dst, int resId, Rect dstRect) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        if (src == null) {
            CameraLogger.e(TAG, "loadBitmapFromResourceAs9Patch():[Decode failed]");
            return false;
        }
        byte[] chunk = src.getNinePatchChunk();
        if (!NinePatch.isNinePatchChunk(chunk)) {
            src.recycle();
            return false;
        }
        NinePatch ninePatch = new NinePatch(src, chunk, null);
        ninePatch.draw(new Canvas(dst), dstRect);
        src.recycle();
        return true;
    }
}
