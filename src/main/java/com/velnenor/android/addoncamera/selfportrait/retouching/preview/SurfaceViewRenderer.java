/*
 * Passes preview frames to a native library that draws them into a Surface. setSurface creates the
 * native window, setBuffersGeometry records the frame width, height and format and forwards them,
 * and render checks each buffer against that geometry before handing it to nDrawFrame with the
 * mirror flag. Order matters: setBuffersGeometry does nothing while isReady is false, so call it
 * after the window exists. It must also run before render, because render's length check depends
 * on the stored geometry.
 */
package com.velnenor.android.addoncamera.selfportrait.retouching.preview;

import android.graphics.ImageFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

/**
 * A renderer class to render frame on SurfaceView.
 */
public class SurfaceViewRenderer {

    private static final String TAG = SurfaceViewRenderer.class.getSimpleName();

    /**
     * The native library is loaded once, when the class is initialized. A load failure is only
     * logged, so the native methods would then throw UnsatisfiedLinkError when called.
     */
    static
    {
        try {
            System.loadLibrary("surfaceviewrenderer");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG,  "Failed to load " + "libyuvframerender.so" + " library.");
            Log.e(TAG,  "CPU_ABI: " + Build.CPU_ABI);
            Log.e(TAG,  "CPU_ABI2: " + Build.CPU_ABI2);
        }
    }

    private long nativeWindowId;
    private int mWidth;
    private int mHeight;
    private boolean mMirrored;
    private int mFormat;

    public boolean isReady() {
        return nativeWindowId > 0;
    }

    public void setSurface(Surface surface) {

        int ret = nCreateNativeWindow(surface);

        if (ret != 0) {
            Log.e(TAG, "ANativeWindow is not created yet.");
        }
    }

    public void setBuffersGeometry(int width, int height, int format) {

        if (!isReady()) {
            Log.e(TAG, "ANativeWindow is not created yet.");
            return;
        }

        mWidth = width;
        mHeight = height;
        mFormat = format;

        nSetBuffersGeometry(width, height, format);
    }

    public void setMirrored(boolean mirrored) {
        mMirrored = mirrored;
    }

    public void unsetSurface() {
        nReleaseNativeWindow();
    }

    public void render(byte[] buffer) {

        // A frame is dropped unless its length matches the recorded geometry. For example, a
        // 640x480 NV21 frame needs 640*480*12/8 = 460800 bytes.
        if (!isReady() || buffer == null || (buffer.length != getBufferLength())) {
            Log.e(TAG, "Skip rendering 1 frame.");
            return;
        }

        nDrawFrame(buffer, mWidth, mHeight, mMirrored);
    }

    private int getBufferLength() {
        int size = 0;
        // An unset format of 0 matches none of these branches and throws. Once the window is
        // ready, setBuffersGeometry must therefore have run before render reaches this check.
        if (mFormat == ImageFormat.NV21) {
            /* 12 -> BITS_PER_PIXEL, 8 -> BITS_PER_BYTE */
            size = mWidth * mHeight * 12 / 8;
        } else if (mFormat == 1) {
            /* 24 -> BITS_PER_PIXEL, 8 -> BITS_PER_BYTE */
            size = mWidth * mHeight * 24 / 8;
        } else if (mFormat == ImageFormat.RGB_565) {
            /* 16 -> BITS_PER_PIXEL, 8 -> BITS_PER_BYTE */
            size = mWidth * mHeight * 16 / 8;
        } else {
            throw new IllegalArgumentException("getBufferLength():[Format not supported]");
        }
        return size;
    }

    private native int nCreateNativeWindow(Surface surface);
    private native void nReleaseNativeWindow();
    private native int nDrawFrame(byte[] buffer, int frameWidth, int frameHeight, boolean mirror);
    private native int nSetBuffersGeometry(int width, int height, int format);
}
