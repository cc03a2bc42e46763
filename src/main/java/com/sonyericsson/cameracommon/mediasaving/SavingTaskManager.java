package com.sonyericsson.cameracommon.mediasaving;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
     * Told once per stored picture, on the UI thread.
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
     * Queues a picture. On the worker thread it is written to the path of target and added to
     * MediaStore with the date, size, orientation and location of status; then exactly one of
     * status.notifyComplete(0, storedPath, contentUri) and status.notifyFailed(code) is called,
     * on the UI thread.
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

    private void store(byte[] jpeg, final TakenStatus status, String path) {
        if (!mStorageManager.isReady()) {
            CameraLogger.e(TAG, "Storage not ready, not stored: " + path);
            notifyFailed(status);
            showError(R.string.cam_strings_error_memory_unavailable_txt);
            return;
        }
        ContentValues values = createValues(jpeg.length, status, path);
        Uri uri;
        String storedPath;
        // An app built for a platform before scoped storage keeps the legacy storage and writes
        // the path it chose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            uri = insertAndWrite(jpeg, values, path);
            storedPath = (uri != null) ? queryPath(uri) : null;
        } else {
            uri = writeAndInsert(jpeg, values, path);
            storedPath = path;
        }
        if (uri == null) {
            notifyFailed(status);
            showError(R.string.cam_strings_memory_full_save_failed_txt);
            return;
        }
        final Uri storedUri = uri;
        final String storedFile = storedPath;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                status.notifyComplete(STORE_RESULT_OK, storedFile, storedUri);
            }
        });
    }

    /**
     * The callbacks update the views, so they are told on the UI thread.
     */
    private void notifyFailed(final TakenStatus status) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                status.notifyFailed(STORE_RESULT_FAILED);
            }
        });
    }

    private static ContentValues createValues(int size, TakenStatus status, String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, (dot > 0) ? name.substring(0, dot) : name);
        values.put(MediaStore.Images.Media.MIME_TYPE,
                status.mimeType.isEmpty() ? DEFAULT_MIME_TYPE : status.mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, status.dateTaken);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION, status.orientation);
        values.put(MediaStore.Images.Media.WIDTH, status.width);
        values.put(MediaStore.Images.Media.HEIGHT, status.height);
        values.put(MediaStore.Images.Media.SIZE, size);
        if (status.location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, status.location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, status.location.getLongitude());
        }
        return values;
    }

    /**
     * Scoped storage: MediaStore chooses the file from the relative path and name (the given
     * path when that file does not exist yet), and the picture is written through the row,
     * which stays pending until it is complete. A row whose file cannot be written is removed.
     */
    private Uri insertAndWrite(byte[] jpeg, ContentValues values, String path) {
        String root = Environment.getExternalStorageDirectory().getPath() + File.separator;
        String parent = new File(path).getParent() + File.separator;
        if (!parent.startsWith(root)) {
            CameraLogger.e(TAG, "Not on the external storage: " + path);
            return null;
        }
        values.put(MediaStore.Images.Media.RELATIVE_PATH, parent.substring(root.length()));
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                CameraLogger.e(TAG, "MediaStore insert failed: " + path);
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                throw new FileNotFoundException("No stream for " + uri);
            }
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
            return uri;
        } catch (IOException | RuntimeException e) {
            // MediaStore refuses a row with a RuntimeException (e.g. a directory it does not
            // allow); either way the store is reported as failed.
            CameraLogger.e(TAG, "Store failed: " + path, e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }

    /**
     * Before scoped storage: the file is written to the given path and then added to MediaStore.
     */
    private Uri writeAndInsert(byte[] jpeg, ContentValues values, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            CameraLogger.e(TAG, "Write failed: " + path, e);
            new File(path).delete();
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.DATA, path);
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // From Q on, MediaStore names a new row's file itself and takes the path only as an
            // update: the row is pointed at the written file.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                ContentValues data = new ContentValues();
                data.put(MediaStore.Images.Media.DATA, path);
                resolver.update(uri, data, null, null);
            }
            return uri;
        } catch (RuntimeException e) {
            CameraLogger.e(TAG, "MediaStore refused " + path, e);
            return null;
        }
    }

    private String queryPath(Uri uri) {
        Cursor cursor = mContext.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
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
