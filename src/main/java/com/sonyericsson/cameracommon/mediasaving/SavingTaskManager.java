package com.sonyericsson.cameracommon.mediasaving;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stores taken pictures, one at a time on a worker thread: each is written to its file, added
 * to MediaStore and reported once through its {@link TakenStatus}.
 */
public class SavingTaskManager {

    private static final String TAG = SavingTaskManager.class.getSimpleName();

    /**
     * Told once per stored picture.
     */
    public interface StoreDataCallback {
        /**
         * @param status The status the picture was stored with.
         * @param result 0 if the picture was stored, else an error code.
         * @param filename The path of the stored file, or null on failure.
         * @param uri The MediaStore Uri of the picture, or Uri.EMPTY on failure.
         */
        public void onStoreComplete(TakenStatus status, int result, String filename, Uri uri);
    }

    private static final int STORE_RESULT_OK = 0;
    private static final int STORE_RESULT_FAILED = -1;

    /**
     * One capture stores the original and the retouched picture; a new capture waits until
     * fewer are pending.
     */
    private static final int MAX_PENDING_TASKS = 2;

    private static final String DEFAULT_MIME_TYPE = "image/jpeg";

    /**
     * The worker thread ends after this many seconds without a picture to store.
     */
    private static final long WORKER_KEEP_ALIVE_SECONDS = 10;

    private final Context mContext;
    private final MessagePopup mMessagePopup;
    private final CameraStorageManager mStorageManager;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1,
            WORKER_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final AtomicInteger mPendingTasks = new AtomicInteger();

    /**
     * @param context The context whose content resolver adds the pictures to MediaStore.
     * @param messagePopup Shows the save errors.
     * @param storageManager The storage the pictures are saved to.
     */
    public SavingTaskManager(Context context, MessagePopup messagePopup,
            CameraStorageManager storageManager) {
        mContext = context;
        mMessagePopup = messagePopup;
        mStorageManager = storageManager;
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * @return The storage manager given to the constructor.
     */
    public CameraStorageManager getStorageManager() {
        return mStorageManager;
    }

    /**
     * Watches the storage again and tells the user if it cannot be saved to.
     */
    public void onResume() {
        mStorageManager.resume();
        if (!mStorageManager.isReady()) {
            showError(R.string.cam_strings_error_memory_unavailable_txt);
        }
    }

    /**
     * @return True if another picture may be queued.
     */
    public boolean canPushStoreTask() {
        return mPendingTasks.get() < MAX_PENDING_TASKS;
    }

    /**
     * Queues a picture. On the worker thread it is written to the path of target, added to
     * MediaStore with the date, size, orientation and location of status, and then exactly one
     * of status.notifyComplete(0, path, contentUri) and status.notifyFailed(code) is called.
     *
     * @param jpeg The JPEG data.
     * @param status The status of the capture.
     * @param isBurst Unused.
     * @param target A file Uri of the picture's path.
     * @param isUpdateMediaStore Unused: the picture is always added to MediaStore.
     */
    public void storePicture(final byte[] jpeg, final TakenStatus status, boolean isBurst,
            final Uri target, boolean isUpdateMediaStore) {
        mPendingTasks.incrementAndGet();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    store(jpeg, status, target.getPath());
                } finally {
                    mPendingTasks.decrementAndGet();
                }
            }
        });
    }

    private void store(byte[] jpeg, TakenStatus status, String path) {
        if (!mStorageManager.isReady()) {
            CameraLogger.e(TAG, "Storage not ready, not stored: " + path);
            status.notifyFailed(STORE_RESULT_FAILED);
            showError(R.string.cam_strings_error_memory_unavailable_txt);
            return;
        }
        if (!write(jpeg, path)) {
            status.notifyFailed(STORE_RESULT_FAILED);
            showError(R.string.cam_strings_memory_full_save_failed_txt);
            return;
        }
        Uri uri = insert(jpeg.length, status, path);
        if (uri == null) {
            CameraLogger.e(TAG, "MediaStore insert failed: " + path);
            status.notifyFailed(STORE_RESULT_FAILED);
            showError(R.string.cam_strings_memory_full_save_failed_txt);
            return;
        }
        status.notifyComplete(STORE_RESULT_OK, path, uri);
    }

    private static boolean write(byte[] jpeg, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(jpeg);
            return true;
        } catch (IOException e) {
            CameraLogger.e(TAG, "Write failed: " + path, e);
            // A partly written file is not left behind.
            new File(path).delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    CameraLogger.w(TAG, "Close failed: " + path, e);
                }
            }
        }
    }

    private Uri insert(int size, TakenStatus status, String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = status.mimeType.isEmpty() ? DEFAULT_MIME_TYPE : status.mimeType;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, (dot > 0) ? name.substring(0, dot) : name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, status.dateTaken);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION, status.orientation);
        values.put(MediaStore.Images.Media.WIDTH, status.width);
        values.put(MediaStore.Images.Media.HEIGHT, status.height);
        values.put(MediaStore.Images.Media.SIZE, size);
        if (status.location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, status.location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, status.location.getLongitude());
        }
        try {
            return mContext.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // The provider reports a refused row with an exception, e.g. IllegalArgumentException.
            CameraLogger.e(TAG, "MediaStore refused " + path, e);
            return null;
        }
    }

    private void showError(final int messageId) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mMessagePopup.showErrorOk(messageId,
                        R.string.cam_strings_save_error_dialog_title_txt, true);
            }
        });
    }
}
