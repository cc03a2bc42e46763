package com.velnenor.android.addoncamera.selfportrait.retouching;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is an specialized extension of {@link BeautyFace}.
 */
public class RetouchingEngine extends BeautyFace {

    private static final String TAG = RetouchingEngine.class.getSimpleName();

    private SelfPortraitActivity mCameraActivity;
    /**
     * Face indexes passed with every frame and picture; they start as 0 and 1 and may be set to
     * null.
     */
    private int[] mFaces = {0, 1};
    private RetouchingMode mRetouchingMode;

    /**
     * Holds a list of all supported XPERIA&#8482; retouching modes, filled
     * by {@link #getSupportedStyles()}.
     */
    private final List<RetouchingMode> mRetouchingModeList = new LinkedList<RetouchingMode>();

    /**
     * The activity is kept because one-shot picture retouching passes it to beautyStyleRGB.
     */
    public RetouchingEngine(SelfPortraitActivity act) {
        super(act);
        mCameraActivity = act;
    }

    /**
     * Passes a preview frame to the engine using the current style and faces.
     */
    public synchronized void addFrame(byte[] data, Rect dim, int angle) {
        // setRetouchingMode must have been called first, or this throws NullPointerException.
        // mFaces is passed as held, possibly null.
        realAddYuv(data, dim, mRetouchingMode.styleId, mFaces, angle);
    }

    /**
     * Synchronized with addFrame and the one-shot path, so a new mode takes effect between frames,
     * not during one.
     */
    public synchronized void setRetouchingMode(RetouchingMode retouchingMode) {
        mRetouchingMode = retouchingMode;
    }

    public synchronized RetouchingMode getRetouchingMode() {
        return mRetouchingMode;
    }

    public synchronized void setFaceIndexes(int[] fs) {
        if (fs == null) {
            mFaces = null;
        } else {
            // Copied so that later changes to the caller's array cannot alter the faces the engine
            // uses.
            mFaces = Arrays.copyOf(fs, fs.length);
        }
    }

    /**
     * Resets the Engine frame by frame processing.
     */
    public synchronized void clear() {
        super.realClear();
    }

    public synchronized void release() {
        super.realRelease();
    }

    /**
     * Releases the engine.
     */
    public synchronized void finish() {
        super.releaseEngine();
    }

    /**
     * Do XPERIA&#8482; retouching once on input picture.
     * @param data Byte data, retouched in place.
     * @param width Width.
     * @param height Height.
     * @param angle Rotation angle.
     * @return Retouched data.
     */
    public synchronized byte[] doOneShotPictureRetouching(byte[] data, int width, int height,
            int angle) {
        // Needs a mode set, as addFrame does. The array is retouched in place and the same array
        // is returned.
        beautyStyleRGB(mCameraActivity, data, width, height, angle, mRetouchingMode.styleId,
                mFaces);
        return data;
    }

    /**
     * @return true if XPERIA&#8482; retouching is supported.
     */
    public static boolean isBeautyShotSupported(Context context) {
        // Support means the external package is installed, signed by the same certificate as this
        // app, and its engine class declares realAddYuv with the parameter types used by addFrame.
        boolean isSupported = false;

        // Its code runs in this process, so only a package of the same signer is loaded.
        if (context.getPackageManager().checkSignatures(context.getPackageName(),
                "com.velnenor.china.photoeditor") != PackageManager.SIGNATURE_MATCH) {
            CameraLogger.e(TAG,
                    "com.velnenor.china.photoeditor is missing or not signed as this app.");
            return isSupported;
        }

        Context otherContext = null;
        // CONTEXT_INCLUDE_CODE lets this context's class loader load classes from that package.
        try {
            otherContext = context.createPackageContext("com.velnenor.china.photoeditor",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (otherContext == null) {
                return isSupported;
            }
        } catch (PackageManager.NameNotFoundException e) {
            CameraLogger.e(TAG, "com.velnenor.china.photoeditor does not exist on this device.");
            return isSupported;
        }

        Class<?> beautyFace = null;
        try {
            beautyFace = otherContext.getClassLoader().loadClass(
                    "com.velnenor.android.facebeauty.engine.LocalFaceBeautyEngine");
            if (beautyFace != null) {

                // Only the presence of the method is checked. A different signature throws
                // NoSuchMethodException and the result stays false.
                beautyFace.getDeclaredMethod("realAddYuv",
                        new Class[] {byte[].class, Rect.class, int.class, int[].class, int.class});

                isSupported = true;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return isSupported;
    }

    /**
     * Gets the default retouching mode. To retrieve a list of all supported
     * retouching modes, use {@link #getOptions(int)}.
     *
     * @return The default retouching mode.
     */
    public RetouchingMode getDefaultRetouchingMode() {
        // Throws when the engine reports no styles, so this never returns null.
        int[] styles = getStyleList();
        if (styles == null || styles.length <= 0) {
            throw new RuntimeException("getDefaultRetouchingMode() failed.");
        }
        // The portrait icon is the style demo at rotation 0 and the landscape icon is the demo at
        // rotation 90.
        return new RetouchingMode(styles[0], getStyleName(styles[0]),
                getStyleDemo(styles[0], 0), getStyleDemo(styles[0], 90));
    }

    /**
     * Gets the number of supported retouching modes.
     *
     * @return Number of supported retouching modes.
     */
    public int getNbrOfSupportedModes() {
        int[] styles = getStyleList();
        return styles == null ? 0 : styles.length;
    }

    /**
     * @param orientation values: {@link Configuration#ORIENTATION_PORTRAIT}
     * and {@link Configuration#ORIENTATION_LANDSCAPE}
     */
    public List<RetouchingMode> getOptions(int orientation) {
        // Locks the same list as getSupportedStyles, so it is not being filled while it is copied
        // or returned.
        synchronized (mRetouchingModeList) {
            List<RetouchingMode> retouchingModeList = getSupportedStyles();
            // Portrait gets a reversed copy. Landscape gets the shared cached list itself, which
            // callers must not modify.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                List<RetouchingMode> nwRetouchingModeList = new ArrayList<RetouchingMode>();
                nwRetouchingModeList.addAll(retouchingModeList);
                Collections.reverse(nwRetouchingModeList);

                return nwRetouchingModeList;
            } else {
                return retouchingModeList;
            }
        }
    }

    private List<RetouchingMode> getSupportedStyles() {
        synchronized (mRetouchingModeList) {
            int[] styles = getStyleList();

            // Filled only once, on the first call that finds styles. Later calls return the cached
            // entries even if the engine's style list changes.
            if (styles != null && styles.length > 0 && mRetouchingModeList.size() == 0) {
                for (int i = 0;i < styles.length; i++) {
                    RetouchingMode mode = new RetouchingMode(styles[i], getStyleName(styles[i]),
                            getStyleDemo(styles[i], 0), getStyleDemo(styles[i], 90));
                    mRetouchingModeList.add(mode);
                }
            }

            return mRetouchingModeList;
        }
    }

}
