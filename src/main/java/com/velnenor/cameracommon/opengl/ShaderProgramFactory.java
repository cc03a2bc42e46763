/*
 * Compiles and links GLSL programs from raw resource pairs, returning a program handle, or 0 when
 * anything fails. Each public create method names its vertex and fragment resources and passes
 * them to createShaderProgram. That method calls compileShader once per stage, and compileShader
 * reads the source text through readText. Both shader handles are deleted before returning,
 * whether or not linking happened, so the caller owns only the program and frees it with
 * deleteShaderProgram. Read, compile and link errors are all logged under TAG.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the shader programs of the frames from the GLSL sources in res/raw. Each method must run
 * on the thread that holds the GL context.
 */
public class ShaderProgramFactory {

    private static final String TAG = ShaderProgramFactory.class.getSimpleName();

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private ShaderProgramFactory() {
    }

    /**
     * @param context Context.
     * @return The program of YuvFrame, or 0 on failure.
     */
    public static int createYuvFrameShaderProgram(Context context) {
        return createShaderProgram(context,
                R.raw.opengl_yuv_frame_vertex,
                R.raw.opengl_yuv_frame_fragment);
    }

    /**
     * @param context Context.
     * @return The program of AlphaMaskedBlurredYuvFrame, or 0 on failure.
     */
    public static int createAlphaMaskedBlurredYuvFrameShaderProgram(Context context) {
        return createShaderProgram(context,
                R.raw.opengl_alpha_masked_blurred_yuv_frame_vertex,
                R.raw.opengl_alpha_masked_blurred_yuv_frame_fragment);
    }

    /**
     * Deletes the program. GL ignores 0.
     *
     * @param program Program.
     */
    public static void deleteShaderProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    private static int createShaderProgram(Context context, int vertexResId, int fragmentResId) {
        // Both stages are compiled even when the first one fails. The second shader is then
        // deleted below without being used.
        int vertexShader = compileShader(context, GLES20.GL_VERTEX_SHADER, vertexResId);
        int fragmentShader = compileShader(context, GLES20.GL_FRAGMENT_SHADER, fragmentResId);
        int program = 0;
        // A 0 from either compile skips linking, and 0 is returned.
        if (vertexShader != 0 && fragmentShader != 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);

            int[] status = new int[1];
            // glLinkProgram reports no error itself, so the link status has to be queried. A
            // status of 0 means the link failed, and the info log holds the reason.
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                CameraLogger.e(TAG, "createShaderProgram():[Link Error] "
                        + GLES20.glGetProgramInfoLog(program));
                // The failed program is deleted here so that its handle is not left behind when 0
                // is returned.
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // A linked program keeps its shaders; deleting them here frees them with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int compileShader(Context context, int type, int resId) {
        String source;
        try {
            source = readText(context, resId);
        } catch (IOException e) {
            // A read failure returns 0 before any GL object exists, so nothing has to be cleaned
            // up.
            CameraLogger.e(TAG, "compileShader():[Read Error]", e);
            return 0;
        }

        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // The shader is deleted on a failed compile, so the caller only ever receives 0 or a
        // compiled shader.
        if (status[0] == 0) {
            CameraLogger.e(TAG, "compileShader():[Compile Error] "
                    + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static String readText(Context context, int resId) throws IOException {
        // try-with-resources closes the raw stream on success and on a thrown IOException alike.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Reads in chunks of 1024 bytes until read returns -1. A 2500-byte file arrives as
            // 1024, 1024 and 452 bytes.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // All the bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two chunks still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
