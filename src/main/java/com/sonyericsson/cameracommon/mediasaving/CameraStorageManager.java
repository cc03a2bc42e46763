package com.sonyericsson.cameracommon.mediasaving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The storage pictures are saved to: its destination (the DCIM directory of the primary external
 * storage), its mounted state and its free space. While resumed it watches the media broadcasts
 * and tells its listeners when the state changes.
 */
public class CameraStorageManager {

    private static final String TAG = CameraStorageManager.class.getSimpleName();

    private static final long BYTES_PER_KIB = 1024;

    /**
     * Told about the destination, its state and its free space.
     */
    public interface StorageListener {
        /**
         * @param newStorage The path of the new destination.
         */
        public void onDestinationToSaveChanged(String newStorage);

        /**
         * @param storage The path of the destination.
         * @param state Its new state.
         */
        public void onStorageStateChanged(String storage, StorageState state);

        /**
         * @param size The remaining capacity in KiB, as updateRemain returns it.
         */
        public void onAvailableSizeUpdated(long size);
    }

    /**
     * The mounted state of the destination.
     */
    public enum StorageState {
        /**
         * Mounted and writable.
         */
        READY,
        /**
         * Mounted read-only.
         */
        READ_ONLY,
        /**
         * Shared through USB mass storage.
         */
        SHARED,
        /**
         * Removed, unmounted, being checked or otherwise unusable.
         */
        NOT_MOUNTED
    }

    private final Context mContext;

    private final List<StorageListener> mListeners = new CopyOnWriteArrayList<StorageListener>();

    private volatile String mDestination;

    /**
     * The state the listeners were last told about.
     */
    private StorageState mLastState;

    private boolean mIsWatching = false;

    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CameraLogger.d(TAG, "onReceive: " + intent.getAction());
            updateStorageState();
        }
    };

    /**
     * @param context The context that registers the media receiver.
     */
    public CameraStorageManager(Context context) {
        mContext = context;
        mDestination = DcfPathBuilder.getInstance().getDcimDirectory();
        mLastState = getStorageState();
    }

    public void addStorageListener(StorageListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeStorageListener(StorageListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Takes the DCIM directory of the primary external storage as the destination and tells the
     * listeners if it has changed.
     */
    public void setDestinationToSave() {
        String destination = DcfPathBuilder.getInstance().getDcimDirectory();
        if (!destination.equals(mDestination)) {
            mDestination = destination;
            for (StorageListener listener : mListeners) {
                listener.onDestinationToSaveChanged(destination);
            }
        }
    }

    /**
     * @return True if the destination is mounted and writable.
     */
    public boolean isReady() {
        return getStorageState() == StorageState.READY;
    }

    /**
     * Measures the remaining capacity of the destination.
     *
     * @param reservedSize KiB kept back for a file being written.
     * @param requestNotifyByUi If true, the listeners are told the result.
     * @return The remaining capacity in KiB; 0 when the destination is not ready.
     */
    public long updateRemain(int reservedSize, boolean requestNotifyByUi) {
        long remain = 0;
        if (isReady()) {
            remain = Math.max(0, getAvailableBytes() / BYTES_PER_KIB - reservedSize);
        }
        if (requestNotifyByUi) {
            for (StorageListener listener : mListeners) {
                listener.onAvailableSizeUpdated(remain);
            }
        }
        return remain;
    }

    /**
     * Starts watching the media broadcasts and tells the listeners if the state changed while
     * paused.
     */
    public void resume() {
        if (!mIsWatching) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            filter.addAction(Intent.ACTION_MEDIA_CHECKING);
            filter.addDataScheme("file");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The media broadcasts come from the system, which a not-exported receiver gets.
                mContext.registerReceiver(mMediaReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mMediaReceiver, filter);
            }
            mIsWatching = true;
        }
        updateStorageState();
    }

    /**
     * Stops watching the media broadcasts.
     */
    public void pause() {
        if (mIsWatching) {
            mContext.unregisterReceiver(mMediaReceiver);
            mIsWatching = false;
        }
    }

    /**
     * Stops watching and drops every listener.
     */
    public void release() {
        pause();
        mListeners.clear();
    }

    private synchronized void updateStorageState() {
        StorageState state = getStorageState();
        if (state != mLastState) {
            CameraLogger.d(TAG, "Storage state: " + mLastState + " -> " + state);
            mLastState = state;
            for (StorageListener listener : mListeners) {
                listener.onStorageStateChanged(mDestination, state);
            }
        }
    }

    private StorageState getStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return StorageState.READY;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return StorageState.READ_ONLY;
        } else if (Environment.MEDIA_SHARED.equals(state)) {
            return StorageState.SHARED;
        }
        return StorageState.NOT_MOUNTED;
    }

    private long getAvailableBytes() {
        try {
            return new StatFs(mDestination).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws for a path that does not exist.
            CameraLogger.w(TAG, "Cannot read the free space of " + mDestination, e);
            return 0;
        }
    }
}
