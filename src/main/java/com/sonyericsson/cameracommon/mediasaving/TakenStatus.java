/*
 * Carries the details of one captured picture or video recording while it is being saved, and
 * passes the save result to a callback that is held only weakly. The picture constructor gives
 * video-only fields empty or zero values and sets contentType to -1. The video constructor sets
 * scene to 0 and leaves pictureIndex at its default of 0. notifyFailed and notifyComplete both do
 * nothing when no callback was set or when its target has already been garbage collected. The
 * request ID starts at 0 and is set separately through setRequestId.
 */
package com.sonyericsson.cameracommon.mediasaving;

import android.location.Location;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class TakenStatus {

    private static final String TAG = TakenStatus.class.getSimpleName();

    /**
     * New picture added.
     */
    public TakenStatus(int pictureIndex, long dateTaken, int scene, int orientation,
            Location location, int width, int height, int somcType, String filePath,
            final WeakReference<SavingTaskManager.StoreDataCallback> callback) {
        this.pictureIndex = pictureIndex;
        this.dateTaken = dateTaken;
        this.scene = scene;
        this.orientation = orientation;
        this.location = location;
        this.width = width;
        this.height = height;
        this.filePath = filePath;
        this.callback = callback;
        this.somcType = somcType;
        // Video-only strings are set to "" rather than null, so picture instances never hold null
        // in fileExtension or mimeType.
        this.fileExtension = "";
        this.maxDurationMillis = 0;
        this.maxFileSizeBytes = 0;
        this.mimeType = "";
        this.isStorageFullReached = false;
        this.contentType = -1;
    }

    /**
     * New video recording added.
     */
    public TakenStatus(long dateTaken, int orientation, Location location, int width, int height,
            String mimeType, String fileExtension, String filePath, long maxDurationMillis,
            long maxFileSizeBytes, boolean isStorageFullReached,
            final WeakReference<SavingTaskManager.StoreDataCallback> callback,
            int contentType) {
        this.dateTaken = dateTaken;
        this.orientation = orientation;
        this.location = location;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.fileExtension = fileExtension;
        this.filePath = filePath;
        this.maxDurationMillis = maxDurationMillis;
        this.maxFileSizeBytes = maxFileSizeBytes;
        this.isStorageFullReached = isStorageFullReached;
        this.callback = callback;
        // Only scene is set to zero here, while pictureIndex and somcType keep their default value
        // of 0 because this constructor never assigns them.
        this.scene = 0;
        this.contentType = contentType;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public boolean isCallbackAvailable() {
        // This only checks that a reference was set, and its target may already be collected, in
        // which case the notify methods still do nothing.
        return callback != null;
    }

    public void setCallback(WeakReference<SavingTaskManager.StoreDataCallback> callback) {
        this.callback = callback;
    }

    public void notifyFailed(int result) {
        if (callback != null) {
            // get() returns null once the callback object has been collected, so both null checks
            // are needed to skip the call without an error.
            SavingTaskManager.StoreDataCallback call = callback.get();
            if (call != null) {
                // A failure reports a null filename and Uri.EMPTY as the URI, so callers can tell
                // it apart from a stored result.
                call.onStoreComplete(this, result, null, Uri.EMPTY);
            }
        }
    }

    public void notifyComplete(int result, String filename, Uri uri) {
        if (callback != null) {
            SavingTaskManager.StoreDataCallback call = callback.get();
            if (call != null) {
                call.onStoreComplete(this, result, filename, uri);
            }
        }
    }

    /**
     * @return {@link #mRequestId}
     */
    public int getRequestId() {
        return mRequestId;
    }

    /**
     * @param requestId The requestId set {@link #mRequestId}
     */
    public void setRequestId(final int requestId) {
        this.mRequestId = requestId;
    }

    /**
     * If you want to set request ID, then use {@link #setRequestId(int)}.
     */
    private int mRequestId = 0;

    /**
     * This is held weakly so that a pending save does not keep the callback's owner alive, and it
     * stays null until a constructor or setCallback provides one.
     */
    private WeakReference<SavingTaskManager.StoreDataCallback> callback;

    /**
     * Not final, so setDateTaken can replace the time after construction.
     */
    public long dateTaken;
    public int pictureIndex;
    public final int scene;
    public final int orientation;
    public final Location location;
    public final int width;
    public final int height;
    /**
     * Neither constructor sets duration, so it stays 0 unless code assigns the field directly.
     */
    public long duration = 0;
    public int somcType = 0;
    public String filePath = null;
    public final String fileExtension;
    public final long maxFileSizeBytes;
    public final long maxDurationMillis;
    public final boolean isStorageFullReached;
    public final String mimeType;
    /**
     * This is -1 for pictures and otherwise holds the value passed to the video constructor.
     */
    public int contentType;
}
