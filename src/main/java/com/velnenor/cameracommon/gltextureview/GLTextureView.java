package com.velnenor.cameracommon.gltextureview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.TextureView;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextureView drawn by OpenGL ES 2.0 on its own thread.
 *
 * While the view is attached to a window, a GL thread runs. When the surface texture becomes
 * available it makes an EGL context and window surface current and calls, in this order,
 * SurfaceStateCallback.onSurfaceCreated() and onSurfaceChanged(), then the queued actions, then
 * Renderer.onDrawFrame() for each requestRender(). When the surface texture goes, or the view is
 * detached, it calls onSurfaceDestroyed() and runs the actions queued until then, with the context
 * still current, before it releases EGL.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = GLTextureView.class.getSimpleName();

    private static final int[] CONFIG_ATTRIBUTES = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_DEPTH_SIZE, 16,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE,
    };

    private static final int[] CONTEXT_ATTRIBUTES = {
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE,
    };

    /**
     * Draws a frame on the GL thread.
     */
    public interface Renderer {
        void onDrawFrame();
    }

    /**
     * Told on the GL thread, with the context current, what happens to the drawing surface.
     */
    public interface SurfaceStateCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();
    }

    private volatile Renderer mRenderer = null;

    private volatile SurfaceStateCallback mSurfaceStateCallback = null;

    /**
     * Guards the fields below, shared by the UI thread and the GL thread.
     */
    private final Object mLock = new Object();

    private final List<Runnable> mActions = new ArrayList<Runnable>();

    private SurfaceTexture mSurfaceTexture = null;

    private int mSurfaceWidth = 0;

    private int mSurfaceHeight = 0;

    private boolean mIsSizeChanged = false;

    private boolean mIsRenderRequested = false;

    private boolean mIsPaused = false;

    private boolean mHasEglSurface = false;

    private GLThread mGLThread = null;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * @param renderer Draws each frame.
     */
    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    /**
     * @param callback Told when the surface is created, changed and destroyed.
     */
    public void setSurfaceStateCallback(SurfaceStateCallback callback) {
        mSurfaceStateCallback = callback;
    }

    /**
     * Asks for one onDrawFrame() call. Requests made before it runs are drawn once.
     */
    public void requestRender() {
        synchronized (mLock) {
            mIsRenderRequested = true;
            mLock.notifyAll();
        }
    }

    /**
     * Runs the action on the GL thread with the context current, before the next frame is drawn.
     * Actions wait for a surface.
     *
     * @param action Action.
     */
    public void requestAction(Runnable action) {
        synchronized (mLock) {
            mActions.add(action);
            mLock.notifyAll();
        }
    }

    /**
     * Lets requested frames be drawn again.
     */
    public void onResume() {
        synchronized (mLock) {
            mIsPaused = false;
            mLock.notifyAll();
        }
    }

    /**
     * Stops drawing frames; the surface, the context and queued actions go on.
     */
    public void onPause() {
        synchronized (mLock) {
            mIsPaused = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (mLock) {
            mGLThread = new GLThread();
            mGLThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        GLThread thread;
        synchronized (mLock) {
            thread = mGLThread;
            mGLThread = null;
            if (thread != null) {
                thread.mIsExitRequested = true;
                mLock.notifyAll();
            }
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            mSurfaceTexture = surface;
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            mLock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            mIsSizeChanged = true;
            mLock.notifyAll();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (mLock) {
            mSurfaceTexture = null;
            mLock.notifyAll();
            // The texture may be released once this returns, so EGL must have let go of it.
            while (mHasEglSurface) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Nothing to do: the view shows each frame the GL thread swaps in.
    }

    /**
     * The thread that owns the EGL context.
     */
    private class GLThread extends Thread {

        /**
         * Guarded by mLock.
         */
        private boolean mIsExitRequested = false;

        private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;

        private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;

        private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

        /**
         * A surface texture EGL failed on is not tried again.
         */
        private SurfaceTexture mFailedSurfaceTexture = null;

        GLThread() {
            super("GLTextureView");
        }

        @Override
        public void run() {
            try {
                guardedRun();
            } catch (InterruptedException e) {
                CameraLogger.e(TAG, "GLThread interrupted.");
            } finally {
                releaseEgl();
                synchronized (mLock) {
                    mHasEglSurface = false;
                    mLock.notifyAll();
                }
            }
        }

        private void guardedRun() throws InterruptedException {
            while (true) {
                SurfaceTexture newSurface = null;
                boolean isDestroy = false;
                boolean isChange = false;
                boolean isDraw = false;
                Runnable action = null;
                int width = 0;
                int height = 0;

                synchronized (mLock) {
                    while (true) {
                        boolean hasSurface = mEglSurface != EGL14.EGL_NO_SURFACE;
                        if (hasSurface && (mIsExitRequested || mSurfaceTexture == null)) {
                            isDestroy = true;
                            break;
                        }
                        if (mIsExitRequested) {
                            return;
                        }
                        if (!hasSurface) {
                            if (mSurfaceTexture != null && mSurfaceTexture != mFailedSurfaceTexture) {
                                newSurface = mSurfaceTexture;
                                width = mSurfaceWidth;
                                height = mSurfaceHeight;
                                mIsSizeChanged = false;
                                break;
                            }
                        } else if (mIsSizeChanged) {
                            mIsSizeChanged = false;
                            isChange = true;
                            width = mSurfaceWidth;
                            height = mSurfaceHeight;
                            break;
                        } else if (!mActions.isEmpty()) {
                            action = mActions.remove(0);
                            break;
                        } else if (mIsRenderRequested && !mIsPaused) {
                            mIsRenderRequested = false;
                            isDraw = true;
                            break;
                        }
                        mLock.wait();
                    }
                }

                if (isDestroy) {
                    destroySurface();
                } else if (newSurface != null) {
                    createSurface(newSurface, width, height);
                } else if (isChange) {
                    changeSurface(width, height);
                } else if (action != null) {
                    action.run();
                } else if (isDraw) {
                    drawFrame();
                }
            }
        }

        private void createSurface(SurfaceTexture surface, int width, int height) {
            if (!createEgl(surface)) {
                CameraLogger.e(TAG, "createSurface():[EGL error 0x"
                        + Integer.toHexString(EGL14.eglGetError()) + "]");
                releaseEgl();
                mFailedSurfaceTexture = surface;
                return;
            }
            synchronized (mLock) {
                mHasEglSurface = true;
            }
            if (mSurfaceStateCallback != null) {
                mSurfaceStateCallback.onSurfaceCreated();
            }
            changeSurface(width, height);
        }

        private void changeSurface(int width, int height) {
            if (mSurfaceStateCallback != null) {
                mSurfaceStateCallback.onSurfaceChanged(width, height);
            }
            // A new or resized surface is drawn once without being asked.
            requestRender();
        }

        private void drawFrame() {
            if (mRenderer != null) {
                mRenderer.onDrawFrame();
            }
            if (!EGL14.eglSwapBuffers(mEglDisplay, mEglSurface)) {
                CameraLogger.e(TAG, "drawFrame():[Swap error 0x"
                        + Integer.toHexString(EGL14.eglGetError()) + "]");
            }
        }

        private void destroySurface() {
            if (mSurfaceStateCallback != null) {
                mSurfaceStateCallback.onSurfaceDestroyed();
            }
            // Releases queued by the callback need the context, so they run before it goes.
            while (true) {
                Runnable action;
                synchronized (mLock) {
                    if (mActions.isEmpty()) {
                        break;
                    }
                    action = mActions.remove(0);
                }
                action.run();
            }
            releaseEgl();
            synchronized (mLock) {
                mHasEglSurface = false;
                mLock.notifyAll();
            }
        }

        private boolean createEgl(SurfaceTexture surface) {
            mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (mEglDisplay == EGL14.EGL_NO_DISPLAY
                    || !EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
                return false;
            }
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(mEglDisplay, CONFIG_ATTRIBUTES, 0,
                    configs, 0, configs.length, numConfigs, 0) || numConfigs[0] == 0) {
                return false;
            }
            mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                    CONTEXT_ATTRIBUTES, 0);
            if (mEglContext == EGL14.EGL_NO_CONTEXT) {
                return false;
            }
            mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], surface,
                    new int[] {EGL14.EGL_NONE}, 0);
            if (mEglSurface == EGL14.EGL_NO_SURFACE) {
                return false;
            }
            return EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        }

        private void releaseEgl() {
            if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
                return;
            }
            EGL14.eglMakeCurrent(mEglDisplay,
                    EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            }
            EGL14.eglTerminate(mEglDisplay);
            mEglDisplay = EGL14.EGL_NO_DISPLAY;
            mEglContext = EGL14.EGL_NO_CONTEXT;
            mEglSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
