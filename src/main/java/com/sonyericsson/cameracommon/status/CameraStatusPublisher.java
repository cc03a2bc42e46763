package com.sonyericsson.cameracommon.status;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.hardware.Camera;
import android.net.Uri;

import com.sonyericsson.cameracommon.device.CameraParameterUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A publisher class used for setting the current camera status in the
 * ContentProvider.
 */
public class CameraStatusPublisher {

    private static final String TAG = CameraStatusPublisher.class.getSimpleName();

    private static final String AUTHORITY = "com.velnenor.camera.status.provider";
    private static final String STATUS_TABLE = "status";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    private static final Uri STATUS_CONTENT_URI
            = Uri.withAppendedPath(BASE_URI, STATUS_TABLE);

    /**
     * One thread is shared by every publisher, so updates from all instances reach the provider
     * one at a time, in the order publish() was called.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private ContentValues mContentValues;
    private final ContentResolver mResolver;

    /**
     * Creates a publisher writing through the given resolver.
     *
     * @param resolver The resolver used to store the keys and values
     */
    public CameraStatusPublisher(ContentResolver resolver) {
        mContentValues = new ContentValues();
        mResolver = resolver;
    }

    /**
     * Appends the status value.
     *
     * @param status The status that contains the data.
     * @return The update of itself for chaining.
     */
    public CameraStatusPublisher put(CameraStatusValue status) {
        // A null status is skipped. A status whose key is already present replaces the earlier
        // value.
        if (status != null) {
            status.putInto(mContentValues);
        }
        return this;
    }

    /**
     * This function will append the specified status information from a parameter.
     * When calling put() from this function, it will override the previously saved.
     *
     * @param params the parameter to read data from.
     * @return The updated instance of itself.
     */
    public CameraStatusPublisher putFromParameter(Camera.Parameters params) {
        if (params != null) {
            Camera.Size previewSize = params.getPreviewSize();
            Camera.Size pictureSize = params.getPictureSize();
            // Both sizes are needed. If either is missing, nothing is put, not even the fps.
            if (previewSize != null && pictureSize != null) {
                put(new PreviewResolution(previewSize))
                        .put(new PictureResolution(pictureSize))
                        .put(new PreviewMaxFps(CameraParameterUtil.getPreviewMaxFps(params)));
            }
        }
        return this;
    }

    /**
     * Puts all values available to the default value.
     *
     * @return The updated instance of itself.
     */
    public CameraStatusPublisher putDefaultAll() {
        return putDefaultAllWithValue(null);
    }

    /**
     * Puts all values available to the default value.
     * Also puts a value for the specific status on top of the default ones.
     *
     * @param defaultAdditionalValue State value to put on top of the default values.
     * @return The updated instance of itself.
     */
    public CameraStatusPublisher putDefaultAllWithValue(CameraStatusValue defaultAdditionalValue) {
        // A later put overwrites the same key, so the extra value goes last to override its
        // default. Null is allowed since put() skips it.
        put(new DeviceStatus(DeviceStatus.DEFAULT_VALUE))
        .put(new CameraId(0))
        .put(new PreviewResolution(PreviewResolution.DEFAULT_VALUE))
        .put(new PictureResolution(PictureResolution.DEFAULT_VALUE))
        .put(new VideoResolution(VideoResolution.DEFAULT_VALUE))
        .put(new PreviewMaxFps(0))
        .put(new VideoRecordingFps(0))
        .put(new BurstShooting(BurstShooting.DEFAULT_VALUE))
        .put(new FaceIdentification(FaceIdentification.DEFAULT_VALUE))
        .put(new FaceDetection(FaceDetection.DEFAULT_VALUE))
        .put(new SceneRecognition(SceneRecognition.DEFAULT_VALUE))
        .put(new ObjectTracking(ObjectTracking.DEFAULT_VALUE))
        .put(new VideoStabilizer(VideoStabilizer.DEFAULT_VALUE))
        .put(new PhotoLight(PhotoLight.DEFAULT_VALUE))
        .put(defaultAdditionalValue);
        return this;
    }

    /**
     * Does the acutal publishing of the data by invoking the ContentProvider using the ContentValue.
     */
    public void publish() {
        // The task takes the values put so far; later puts start a new update.
        mExecutor.execute(new UpdateCameraStatusTask(mResolver, mContentValues));
        mContentValues = new ContentValues();
    }

    private static class UpdateCameraStatusTask implements Runnable {

        private final ContentResolver mResolver;
        private final ContentValues mValues;

        private UpdateCameraStatusTask(ContentResolver resolver, ContentValues values) {
            mResolver = resolver;
            mValues = values;
        }

        @Override
        public void run() {
            try {
                // ContentResolver throws IllegalArgumentException for a URI no provider handles,
                // so without the provider the update is dropped rather than failing the executor
                // thread.
                mResolver.update(STATUS_CONTENT_URI, mValues, null, null);
            } catch (IllegalArgumentException e) {
                // Ignored.
            }
        }
    }
}
