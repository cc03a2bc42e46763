/*
 * Turns one captured JPEG into a retouched copy on a worker thread started per request. The worker
 * builds a timestamped name under a fixed folder in the DCIM directory and posts storing of the
 * original to the UI thread. It then decodes the JPEG to raw pixels and lets the engine set
 * through setRetouchingEngine modify them. Finally it re-encodes the result, restores the
 * original's Exif header via PictureEffectExif, and passes the bytes and a sibling file name to
 * the listener. release clears the engine, so any later worker skips retouching.
 */
package com.velnenor.android.addoncamera.selfportrait.retouching.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.sonyericsson.cameracommon.mediasaving.DcfPathBuilder;
import com.sonyericsson.cameracommon.mediasaving.TakenStatus;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngine;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureRetoucher {
    private static final String TAG = PictureRetoucher.class.getSimpleName();

    private static final String BEAUTYSHOT_DIR_NAME = "XPERIA" + File.separator + "BEAUTYSHOT";
    private static final String BEAUTYSHOT_SUFFIX = "_beauty_style_";
    private static final String CURRENT_DIR_FORMAT = "yyyyMMddHHmmssSSS";
    /**
     * One formatter shared by all worker threads; run locks on it around each format call.
     */
    private static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat(CURRENT_DIR_FORMAT);

    private SelfPortraitActivity mCameraActivity;
    private RetouchingEngine mRetouchingEngine = null;

    /**
     * Taken from the constructor's rect and only reported by getPictureSize; retouching takes its
     * dimensions from CameraDeviceHandler instead.
     */
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;

    /**
     * Called on the worker thread. The first argument is the retouched JPEG carrying the
     * original's header, and beautyUri names the file built for it.
     */
    public interface PictureRetouchingCompletedListener {
        public void onPictureRetouchingCompleted(byte[] originalJpegData,
                                                                TakenStatus takenStatus,
                                                                Uri beautyUri);
    }

    /**
     * Instantiates a new picture retoucher.
     *
     * @param activity the activity
     * @param pictureRect the picture rectangle
     */
    public PictureRetoucher(SelfPortraitActivity activity, Rect pictureRect) {
        mCameraActivity = activity;
        mPictureWidth = pictureRect.width();
        mPictureHeight = pictureRect.height();
    }

    /**
     * Sets the retouching engine on starting retouching task.
     * 
     * @param retouchingEngine the retouching engine
     */
    public void setRetouchingEngine(RetouchingEngine retouchingEngine) {
        mRetouchingEngine = retouchingEngine;
    }

    /**
     * Releases resources on finishing retouching task.
     */
    public synchronized void release() {
        mRetouchingEngine = null;
    }

    /**
     * Requests retouching on a picture.
     *
     * @param jpegPicture the jpeg picture
     * @param takenStatus the taken status
     * @param rotationDegrees the rotation degrees
     * @param listener the listener
     */
    public synchronized void requestRetouchingOnPicture(
            final byte[] jpegPicture,
            final TakenStatus takenStatus,
            final int rotationDegrees,
            final PictureRetouchingCompletedListener listener) {
        // The lock covers only starting the thread, so several requests can be retouched at the
        // same time.
        Thread thread = new DoPictureRetouchingThread(
                jpegPicture,
                takenStatus,
                rotationDegrees,
                listener);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Read bitmap to bytes.
     *
     * @param bitmap the bitmap
     * @return the byte[]
     */
    private static byte[] readBitmapToBytes(Bitmap bitmap) {
        // The array holds raw pixels in the bitmap's own config and row layout, getByteCount bytes
        // long; a 4000x3000 ARGB_8888 bitmap, the decoder's default config, gives 48,000,000
        // bytes.
        final int bytes = bitmap.getByteCount();
        ByteBuffer b = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(b);
        return b.array();
    }

    /**
     * Returns false only when the folder is missing and mkdirs fails; an existing folder counts as
     * success.
     */
    private static boolean createDirIfNotExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                CameraLogger.e(TAG, "Failed to create folder: " + file.getPath());
                return false;
            }
        }
        return true;
    }

    /**
     * Plain concatenation; callers pass the separators themselves.
     */
    private static String generatePath(String... stringArray) {
        StringBuilder builder = new StringBuilder();
        for (String string : stringArray) {
            builder.append(string);
        }
        return builder.toString();
    }

    private class DoPictureRetouchingThread extends Thread {

        private byte[] mJpeg;
        private TakenStatus mTakenStatus;
        private int mOrientation;
        private PictureRetouchingCompletedListener mRetouchingCompletedListener;

        DoPictureRetouchingThread(byte[] jpeg,
                                  TakenStatus status,
                                  int orientation,
                                  PictureRetouchingCompletedListener listener) {
            mJpeg = jpeg;
            mTakenStatus = status;
            mOrientation = orientation;
            mRetouchingCompletedListener = listener;
        }

        @Override
        public void run() {

            String dir = generatePath(DcfPathBuilder.getInstance().getDcimDirectory(), File.separator, BEAUTYSHOT_DIR_NAME);
            if (!createDirIfNotExist(dir)) {
                notifyFailed();
                return;
            }

            String timestamp;
            // The formatter is shared by the workers of all captures, and is not thread-safe.
            synchronized (sDateFormat) {
                timestamp = sDateFormat.format(new Date(mTakenStatus.dateTaken));
            }
            // The original is named DSC_ followed by the 17-digit capture timestamp and .JPG, and
            // the retouched name below reuses the same stem.
            String origPictureName = generatePath(dir, File.separator, "DSC_", timestamp, ".JPG");

            // save original picture
            // on UI thread
            mCameraActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraActivity.getSavingTaskManager().storePicture(
                            mJpeg,
                            mTakenStatus,
                            false, Uri.fromFile(new File(origPictureName)), true);
                }
            });

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inMutable = true;

            Bitmap bitmap = BitmapFactory.decodeByteArray(
                    mJpeg,
                    0,
                    mJpeg.length);
            // byteData is the buffer the engine works on; its contents are copied back into bitmap
            // afterwards.
            byte [] byteData = readBitmapToBytes(bitmap);

            // Without an engine (never set, or cleared by release()), the original is still
            // stored, but neither the listener nor notifyFailed is called.
            // Read once, as release() may clear the field meanwhile.
            RetouchingEngine engine = mRetouchingEngine;
            if (engine != null) {
                RetouchingMode ret = engine.getRetouchingMode();
                CameraDeviceHandler cameraDeviceHandler = CameraDeviceHandler.getInstance();
                Rect rect = cameraDeviceHandler.getPictureRect();
                // The engine gets width and height from the camera's picture rect, not from the
                // decoded bitmap. Its result is expected in byteData in place, since only byteData
                // is read back.
                engine.doOneShotPictureRetouching(
                        byteData,
                        rect.width(),
                        rect.height(),
                        mOrientation);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(byteData));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] retouchedJpeg = null;
                // A failed compress leaves retouchedJpeg null, which is reported through
                // notifyFailed below; the bitmap is recycled in both cases.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)) {
                    retouchedJpeg = baos.toByteArray();
                }
                bitmap.recycle();

                if (retouchedJpeg == null) {
                    notifyFailed();
                    return;
                }

                PictureEffectExif exif = new PictureEffectExif(mJpeg);
                // If the original header lacks any required entry, the retouched JPEG keeps its
                // own header unchanged.
                retouchedJpeg = exif.replaceExif(retouchedJpeg);

                // The style id of the engine's mode at retouching time goes into the name, after
                // the shared timestamp.
                String beautyPictureName = generatePath(dir, File.separator, "DSC_", timestamp,
                        BEAUTYSHOT_SUFFIX, "" + ret.styleId, ".JPG");

                // No file is written here; storing the retouched JPEG is left to the listener.
                mRetouchingCompletedListener.onPictureRetouchingCompleted(
                        retouchedJpeg,
                        mTakenStatus,
                        Uri.fromFile(new File(beautyPictureName)));
            }
        }

        /**
         * Logs, marks the capture as failed, and posts an error dialog with an OK button to the UI
         * thread.
         */
        private void notifyFailed() {
            CameraLogger.e(TAG, "Storing retouched photos failed.");
            // on other thread
            mTakenStatus.notifyFailed(-1);
            // on UI thread
            mCameraActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTakenStatus.notifyFailed(-1);
                    mCameraActivity.getMessagePopup().showErrorOk(
                            R.string.cam_strings_error_memory_ims_access_error_txt,
                            R.string.cam_strings_error_memory_title_txt, true);
                }
            });
        }
    }

    /**
     * Gets the picture size.
     *
     * @return the picture size
     */
    public Rect getPictureSize() {
        // Builds a new Rect at the origin on each call from the size taken at construction.
        return new Rect(0, 0, mPictureWidth, mPictureHeight);
    }
}
