// Stand-in for the vendor library libsurfaceviewrenderer, the native side of SurfaceViewRenderer.
package com.velnenor.android.addoncamera.selfportrait.retouching.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Replaces the natives of SurfaceViewRenderer (named by string, so this compiles before the app
 * does). Creating a window sets the renderer's nativeWindowId; the window's buffer is an ARGB
 * bitmap of the buffer geometry. Each frame is converted from NV21 (full-range BT.601), mirrored
 * left to right when asked, into that buffer, which is then drawn to the surface when there is a
 * valid one. Under Robolectric a SurfaceView's holder has no surface (null): the window is created
 * all the same, so frames are still drawn into its buffer, which {@link #getLastFrame()} shows.
 */
@Implements(className =
        "com.velnenor.android.addoncamera.selfportrait.retouching.preview.SurfaceViewRenderer")
public class ShadowSurfaceViewRenderer {

    private static final AtomicLong sNextWindowId = new AtomicLong(1);

    @RealObject
    private Object mRenderer;

    private Surface mSurface;
    private Bitmap mWindowBuffer;
    private int mFrameCount;

    @Implementation
    protected synchronized int nCreateNativeWindow(Surface surface) {
        mSurface = surface;
        ReflectionHelpers.setField(mRenderer, "nativeWindowId", sNextWindowId.getAndIncrement());
        return 0;
    }

    @Implementation
    protected synchronized void nReleaseNativeWindow() {
        mSurface = null;
        ReflectionHelpers.setField(mRenderer, "nativeWindowId", 0L);
    }

    @Implementation
    protected synchronized int nSetBuffersGeometry(int width, int height, int format) {
        mWindowBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return 0;
    }

    @Implementation
    protected synchronized int nDrawFrame(byte[] buffer, int frameWidth, int frameHeight,
            boolean mirror) {
        int[] argb = new int[frameWidth * frameHeight];
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int sx = mirror ? frameWidth - 1 - x : x;
                int vu = frameWidth * frameHeight + (y / 2) * frameWidth + (sx & ~1);
                argb[y * frameWidth + x] = toArgb(buffer[y * frameWidth + sx] & 0xFF,
                        (buffer[vu + 1] & 0xFF) - 128, (buffer[vu] & 0xFF) - 128);
            }
        }
        mWindowBuffer.setPixels(argb, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        if (mSurface != null && mSurface.isValid()) {
            Canvas canvas = mSurface.lockCanvas(null);
            canvas.drawBitmap(mWindowBuffer, 0, 0, null);
            mSurface.unlockCanvasAndPost(canvas);
        }
        mFrameCount++;
        return 0;
    }

    /** Number of frames drawn since the renderer was made. */
    public synchronized int getFrameCount() {
        return mFrameCount;
    }

    /** A copy of the window's buffer: the last frame drawn, or null before the geometry is set. */
    public synchronized Bitmap getLastFrame() {
        return mWindowBuffer == null ? null : mWindowBuffer.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static int toArgb(int y, int u, int v) {
        return 0xFF000000 | clip(y + 1.402 * v) << 16
                | clip(y - 0.344136 * u - 0.714136 * v) << 8 | clip(y + 1.772 * u);
    }

    private static int clip(double value) {
        return Math.max(0, Math.min(255, (int) Math.round(value)));
    }
}
