package com.velnenor.android.addoncamera.selfportrait.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Handler;

import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.mediasaving.TakenStatus;
import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.settings.CommonSettings;
import com.sonyericsson.cameracommon.settings.ShutterSound;
import com.sonyericsson.cameracommon.status.CameraId;
import com.sonyericsson.cameracommon.status.CameraStatusPublisher;
import com.sonyericsson.cameracommon.status.DeviceStatus;
import com.sonyericsson.cameracommon.status.PhotoLight;
import com.sonyericsson.cameracommon.status.PhotoLight.Value;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.PresetConfigurationResolver;
import com.sonyericsson.cameracommon.utility.ProductConfig;
import com.velnenor.android.addoncamera.selfportrait.CameraSize;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Flash;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Resolution;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.ErrorCode;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.util.capability.HardwareCapability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * This class is responsible for handling constructor and release of camera
 * device.
 */
public class CameraDeviceHandler {
    private static final String TAG = "CameraDeviceHandler";

    public static final int STATUS_RELEASED = 0;
    public static final int STATUS_OPENING = 1;
    public static final int STATUS_OPENED = 2;

    private static final int RETRY_OPEN_CAMERA = 5;
    private static final int INTERVAL_OPEN_CAMERA = 500; // 500ms

    private static final Rect ZERO_SIZE_RECTANGLE = new Rect(0, 0, 0, 0);

    /**
     * Created eagerly when the class is first loaded, so the Handler below binds to the Looper of
     * the thread that first touches this class; that thread must have a Looper, and it is the
     * thread that autoFocus posts to.
     */
    private static CameraDeviceHandler instance = new CameraDeviceHandler();
    private static void logPerformance(String tag) {
        CameraLogger.e("TraceLog", "[PERFORMANCE]"
                + " [TIME = " + System.currentTimeMillis() + "]"
                + " [CameraDeviceHandler]"
                + " [" + Thread.currentThread().getName() + " : " + tag + "]");
    }

    private OpenDeviceThread mOpenDeviceThread = null;
    private LoadSettingsThread mLoadSettingsThread = null;
    // The handler which its thread is UI thread
    private Handler mUiThreadHandler = new Handler();
    private Camera mCamera = null;
    private Parameters mLatestCachedParameters = null;
    private CameraInfo mCameraInfo = null;
    private int mCurrentDeviceState = STATUS_RELEASED;
    private int mCameraDeviceId;
    private Rect mPreviewRect = ZERO_SIZE_RECTANGLE;
    private Rect mPictureRect = ZERO_SIZE_RECTANGLE;
    private Context mContext = null;
    private CommonSettings mCommonSettings = null;
    private ShutterSound mShutterSoundSetting = null;
    private int mDisplayOrientation = 0;

    private boolean mIsImmediateReleaseRequested = false;
    private boolean mIsCameraDisabled = false;

    private ParameterManager mParameterManager;

    private StateMachineController mStateMachine;
    private OnAutoFocusCallback mOnAutoFocusCallback = new OnAutoFocusCallback();
    private OnShutterCallback mOnShutterCallback = new OnShutterCallback();
    private TakenStatus mLastTakenStatus;
    private OnPictureTakenCallback mOnPictureTakenCallback = new OnPictureTakenCallback();
    private OnPreviewFrameCallback mOnPreviewFrameCallback = new OnPreviewFrameCallback();
    private LedLightSupported mLedLight;
    private boolean mIsPreviewing;

    private OnZoomChangedCallback mOnZoomChangedCallback;

    /**
     * Gets a camera device-handler instance.
     * This method is able to use by only singleton model.
     *
     * @return The camera device-handler instance that is created by this interface.
     */
    public static synchronized CameraDeviceHandler getInstance() {
        return instance;
    }

    /**
     * A thread class that connects to the camera device.
     */
    private class OpenDeviceThread extends Thread {
        private static final String TAG = "OpenDeviceThread";
        /**
         * Written on the open thread and read from other threads through isSuccess().
         */
        private volatile boolean mIsSuccess = false;

        /**
         * Gets whether OpenDeviceThread has finished successfully.
         *
         * @return Returns true if OpenDeviceThread has finished successfully.
         */
        public boolean isSuccess() {
            return mIsSuccess;
        }

        @Override
        public void run() {
            // The preview and picture sizes are reset so that the first setPreviewSize after the
            // open does not stop a preview. The state is already STATUS_OPENING (startCameraOpen).
            mPreviewRect = ZERO_SIZE_RECTANGLE;
            // mPictureRect is also reset so that no size from a previous open is reported.
            mPictureRect = ZERO_SIZE_RECTANGLE;

            if (!openCamera()) {
                return;
            }

            mLatestCachedParameters = mCamera.getParameters();
            if (mLatestCachedParameters == null) {
                CameraLogger.e(TAG, "run: mLatestCachedParameters is null.");
                releaseCameraImmediately();
                return;
            }

            try {
                // Waits up to 4000 ms for loadSettings so that mShutterSoundSetting is filled in
                // before setShutterSound reads it. On timeout, cancel or interrupt, mIsSuccess
                // stays false and the opened camera is released, back to STATUS_RELEASED.
                mLoadSettingsThread.join(4000);
                if (mLoadSettingsThread.isAlive()) {
                    CameraLogger.e(TAG, "LoadSettingsThread Timeouted.");
                    releaseCameraImmediately();
                    return;
                }
            } catch (CancellationException e) {
                CameraLogger.e(TAG, "LoadSettingsThread is Cancelled.", e);
                releaseCameraImmediately();
                return;
            } catch (InterruptedException e) {
                CameraLogger.e(TAG, "LoadSettingsThread is Interrupted.", e);
                releaseCameraImmediately();
                return;
            }

            // Must run before setCurrentSettingsToParameters, because getPhotoPreviewSize reads
            // HardwareCapability.PREVIEW_SIZE.
            HardwareCapability.update(mContext, mLatestCachedParameters);

            // A null manager or state machine means the activity has already let go of the device.
            // A release that was deferred while opening is carried out here instead of configuring
            // the camera.
            if (mParameterManager == null || mStateMachine == null) {
                CameraLogger.e(TAG, "SelfPortraitActivity#releaseCameraDeivce() has already been invoked.");
                if (mIsImmediateReleaseRequested) {
                    releaseCameraImmediately();
                    mIsImmediateReleaseRequested = false;
                }
                return;
            }

            // Order matters here: the manager is updated for this device id, then the controller
            // is prepared, and only then are settings applied and pushed to the device.
            mParameterManager.update(mCameraDeviceId);

            mStateMachine.prepareController(mParameterManager);

            setCurrentSettingsToParameters(mLatestCachedParameters);
            doSetParametersToDevice(mCamera, mLatestCachedParameters);

            // releaseCameraInstance only sets this flag while the state is STATUS_OPENING. The
            // open thread honours it after configuration and then never reports success.
            if (mIsImmediateReleaseRequested) {
                releaseCameraImmediately();
                mIsImmediateReleaseRequested = false;
                return;
            }

            // mIsSuccess is set before the state becomes STATUS_OPENED. Readers see it through
            // isSuccess() after joining this thread.
            mIsSuccess = true;
            mCurrentDeviceState = STATUS_OPENED;

            new CameraStatusPublisher(mContext.getContentResolver())
                .put(new DeviceStatus(DeviceStatus.Value.POWER_ON))
                .put(new CameraId(mCameraDeviceId))
                .putFromParameter(mLatestCachedParameters)
                .publish();
        }

        /**
         * Attempts opening a camera device.
         *
         * @return True if succeeded to connect a camera device.
         */
        private boolean openCamera() {
            boolean isSuccess = false;
            int cnt = 0;

            // Makes up to RETRY_OPEN_CAMERA attempts, pausing INTERVAL_OPEN_CAMERA between
            // failures, so about 5 x 500 ms = 2.5 s at most. An interrupted sleep still counts as
            // an attempt, because the finally block runs before continue.
            while (cnt < RETRY_OPEN_CAMERA && mCamera == null)  {
                try {
                    mCamera = Camera.open(mCameraDeviceId);

                } catch (RuntimeException e) {
                    try {
                        Thread.sleep(INTERVAL_OPEN_CAMERA);
                    } catch (InterruptedException e1) {
                        continue;
                    } finally {
                        cnt++;
                    }
                }
            }

            if (mCamera == null) {
                // Returning to STATUS_RELEASED lets a later requestStartCameraOpen try again.
                mCurrentDeviceState = STATUS_RELEASED;
            } else {
                // mLedLight exists only after a successful open, so turnOnLight and turnOffLight
                // require one.
                mLedLight = new LedLightSupported();
                new CameraStatusPublisher(mContext.getContentResolver())
                    .put(new DeviceStatus(DeviceStatus.Value.POWER_ON))
                    .put(new CameraId(mCameraDeviceId))
                    .publish();
                isSuccess = true;
            }

            return isSuccess;
        }

    }

    /**
     * A thread class that loads settings.
     */
    private class LoadSettingsThread extends Thread {
        @Override
        public void run() {
            loadSettings();
        }
    }

    /**
     * For camera API onAutoFocus(...).
     */
    class OnAutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mStateMachine != null) {
                mStateMachine.onAutoFocusDone(Boolean.valueOf(success));
            }
        }
    }

    /**
     * For camera API onShutter(...).
     */
    class OnShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            if (mStateMachine != null) {
                mStateMachine.onShutterDone(mLastTakenStatus);
            }
        }
    }

    /**
     * For camera API onPictureTaken(...).
     */
    class OnPictureTakenCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mStateMachine != null) {
                mStateMachine.onTakePictureDone(data, mLastTakenStatus);
            }
        }
    }

    /**
     * Camera callback for preview frames.
     */
    private class OnPreviewFrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames arriving before parameters are cached are dropped.
            if (mStateMachine == null || mLatestCachedParameters == null
                    || mStateMachine == null) {
                return;
            }
            mStateMachine.onPreviewFrameUpdated(data);
        }
    }

    public class OnZoomChangedCallback implements Camera.OnZoomChangeListener {
        @Override
        public void onZoomChange(int value, boolean stopped, Camera camera) {
            // The zoom value is written into the cached parameters only, so later commits keep the
            // current zoom. Nothing is pushed to the device here.
            Camera.Parameters params = getLatestCachedParameters();
            if (params != null) {
                params.setZoom(value);

                if (mStateMachine != null) {
                    mStateMachine.onZoomChange(value, stopped, camera);
                }
            }
        }
    }

    /**
     * Receives parameter manager being used in the self portrait activity.
     * @param parameterManager ParameterManager used in the self portrait activity.
     */
    public void setParameterManager(ParameterManager parameterManager) {
        this.mParameterManager = parameterManager;
    }

    /**
     * Sets the state-machine instance of this controller.
     * @param stateMachine StateMachine instance created in the self portrait activity.
     */
    public void setStateMachine(StateMachineController stateMachine) {
        mStateMachine = stateMachine;
    }

    /**
     * Only a released device starts a new open; an open in progress or a finished open is left
     * alone.
     */
    public void requestStartCameraOpen(Context context, int deviceId) {
        switch (mCurrentDeviceState) {
            case STATUS_RELEASED:
                startCameraOpen(context, deviceId);
                break;
            case STATUS_OPENING:
                // DO Nothing.
                break;
            case STATUS_OPENED:
                // DO Nothing.
                break;
            default:
                break;
        }
    }

    /**
     * Creates an instance for the camera device driver.
     *
     * @param deviceId Indicates ID number of the camera device to be
     *            created.
     */
    public synchronized void startCameraOpen(Context context, int deviceId) {

        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With a null admin, getCameraDisabled reports whether any device admin has disabled the
        // camera. The context must be a BaseActivity because it is cast for the error popup.
        if (devicePolicyManager.getCameraDisabled(null)) {
            // due to MDM camera is disabled
            mIsCameraDisabled = true;
            showDeviceErrorMessage((BaseActivity) context);
            return;
        }
        mIsCameraDisabled = false;

        // A new open request while opening or already open only cancels a pending immediate
        // release; it does not start a second open.
        switch (mCurrentDeviceState) {
            case STATUS_OPENING:
            case STATUS_OPENED:
                mIsImmediateReleaseRequested = false;
                break;
            default:
                mContext = context;

                mCameraDeviceId = deviceId;
                mCameraInfo = new CameraInfo();
                // mCameraInfo is filled in before the threads start, because setDisplayOrientation
                // reads it on the open thread.
                Camera.getCameraInfo(mCameraDeviceId, mCameraInfo);

                // The state is STATUS_OPENING before the threads start, so a release or a new
                // open request that comes before the open thread runs sees the open.
                mCurrentDeviceState = STATUS_OPENING;
                // mLoadSettingsThread is assigned before the open thread starts, because the open
                // thread joins that field.
                mLoadSettingsThread = new LoadSettingsThread();
                mLoadSettingsThread.setName(LoadSettingsThread.class.getSimpleName());
                mLoadSettingsThread.setPriority(Thread.NORM_PRIORITY);
                mLoadSettingsThread.start();

                mOpenDeviceThread = new OpenDeviceThread();
                mOpenDeviceThread.setName(OpenDeviceThread.class.getSimpleName());
                // The device open runs at the highest priority, while loading settings runs at
                // normal priority.
                mOpenDeviceThread.setPriority(Thread.MAX_PRIORITY);
                mOpenDeviceThread.start();
                break;
        }
    }

    /**
     * Gets the status of camera device.
     * @return Status of camera device.
     */
    public int getCameraDeviceStatus() {
        return mCurrentDeviceState;
    }

    /**
     * Gets the Device ID of camera device.
     * @return Device ID of camera device.
     */
    public int getCameraDeviceId() {
        return mCameraDeviceId;
    }

    /**
     * Get the camera device information.
     *
     * @return Return the camera device information.
     */
    public CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    /**
     * Gets the preview size.
     *
     * @return Return the camera preview size.
     */
    public Rect getPreviewRect() {
        return mPreviewRect;
    }

    /**
     * Gets the picture size.
     *
     * @return Return the camera picture size.
     */
    public Rect getPictureRect() {
        return mPictureRect;
    }

    private void showDeviceErrorMessage(BaseActivity activity) {
        if (mIsCameraDisabled) {
            activity.getMessagePopup().showCameraDisabledMessage();
        } else {
            activity.getMessagePopup().showDeviceErrorMessage();
        }
    }

    /**
     * Waits until Camera's initialization done.
     * @return True if the calling thread can obtain camera instance successfully.
     */
    public boolean waitForCameraInitialization() {
        // May block for up to 4000 ms while the open thread finishes.
        return getCameraInstance() != null;
    }

    /** Returns thread-safe camera instance. */
    private synchronized Camera getCameraInstance() {
        Camera ret = null;
        // Once an immediate release is pending, no caller gets the camera, even if the open has
        // finished.
        if (!isImmediateReleaseRequested()) {
            boolean isSuccess = isOpenDeviceTaskFinishedSuccessfully();
            ret = isSuccess ? mCamera : null;
        }
        return ret;
    }

    /**
     * Releases camera-device instance.
     */
    public synchronized void releaseCameraInstance() {
        // To make sure background thread finished here.
        switch (mCurrentDeviceState) {
            case STATUS_RELEASED:
                break;
            case STATUS_OPENING:
                mIsImmediateReleaseRequested = true;
                break;
            case STATUS_OPENED:
                // Do not break
            default:
                isOpenDeviceTaskFinishedSuccessfully();
                releaseCameraImmediately();
                mIsImmediateReleaseRequested = false;
                break;
        }
    }

    private synchronized void releaseCameraImmediately() {
        // Defaults are published before mContext is cleared, since publishing needs its content
        // resolver.
        new CameraStatusPublisher(mContext.getContentResolver())
                .putDefaultAll().publish();

        mShutterSoundSetting = null;
        mOpenDeviceThread = null;
        mLoadSettingsThread = null;
        mContext = null;
        mCameraInfo = null;

        if (mCamera != null) {
            // reset callbacks
            mCamera.setZoomChangeListener(null);
            mCamera.setErrorCallback(null);

            if (mIsPreviewing) {
                mCamera.stopPreview();
                mIsPreviewing = false;
            }

            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.setPreviewCallback(null);
            Camera tmpCamera = mCamera;
            // mCamera is cleared before release() so other callers see null rather than a released
            // camera.
            mCamera = null;
            tmpCamera.release();
        }

        mCurrentDeviceState = STATUS_RELEASED;
    }

    /** Returns true if camera device was disabled via EDM. */
    public boolean isCameraDisabled() {
        return mIsCameraDisabled;
    }

    /**
     * Initializes the member variables.
     */
    public void initialize() {
        this.mIsImmediateReleaseRequested = false;
    }

    /**
     * Loads settings of by using CommonSettings framework.
     */
    private void loadSettings() {
        // CommonSettings is only re-created and loaded when a context is set.
        if (mContext != null) {
            mCommonSettings = new CommonSettings(mContext.getContentResolver(), mContext);
            mCommonSettings.load();
        }

        mShutterSoundSetting = (ShutterSound) mCommonSettings.get(CommonSettingKey.SHUTTER_SOUND);
    }

    private void setCurrentSettingsToParameters(Camera.Parameters params) {
        setResolution(mParameterManager.getResolution());
        setPreviewFpsRangeToParameters(params);
        setStabilizerToParameters(params);
        setFocusModeToParameters(params);
        setShutterSound(params);
        setFlashModeToParameters(params);
        setDisplayOrientation();
    }

    /**
     * Gets the current display orientation.
     *
     * @return The current orientation of display
     */
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    /**
     * Sets the display orientation into this device.
     */
    public void setDisplayOrientation() {
        if (mCamera == null || mCameraInfo == null) {
            return;
        }
        // Worked example with a mount angle of 90: rotation is 270. A front camera at orientation
        // 270 gives (270 + 270) % 360 = 180, then (360 - 180) % 360 = 180. A back camera at
        // orientation 90 gives (90 - 270 + 360) % 360 = 180. The front camera is negated because
        // its preview is mirrored.
        int rotation = 360 - ProductConfig.getMountAngle(mContext);
        int result;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (mCameraInfo.orientation + rotation) % 360;
            result = (360 - result) % 360;
        } else {
            result = (mCameraInfo.orientation - rotation + 360) % 360;
        }

        // If the device rejects the value, mDisplayOrientation keeps its previous value.
        try {
            mCamera.setDisplayOrientation(result);
            mDisplayOrientation = result;
        } catch (RuntimeException e) {
            // The previous orientation is kept.
        }
    }

    /**
     * Sets camera resolution.
     * @param resolution Resolution to be set.
     */
    public void setResolution(Resolution resolution) {
        Rect preview = getPhotoPreviewSize(resolution);

        // The preview size is derived from the picture size, the display size and the hardware
        // preview sizes.
        setPictureSize(resolution.getPictureRect());
        setPreviewSize(preview);
    }

    /**
     * Returns photo preview size according to the given picture size.
     *
     * @param resolution Resolution to be referred in acquiring the preview size.
     * @return Preview size.
     */
    public Rect getPhotoPreviewSize(Resolution resolution) {
        return CameraSize.getPhotoPreviewRect(resolution.getPictureRect(),
                CameraSize.getDisplayRect(mContext),
                HardwareCapability.PREVIEW_SIZE);
    }

    /**
     * Sets the preview size.
     *
     * @param previewRect Information about preview size.
     */
    public void setPreviewSize(Rect previewRect) {
        Camera.Parameters params = mLatestCachedParameters;
        if (params == null) {
            CameraLogger.e(TAG, "setPreviewSize: params is null.");
            return;
        }

        // A zero-area rectangle means no preview size has been set since the open. Only a real
        // change in size stops the effect preview and the device preview, because the device does
        // not take a new preview size while previewing.
        if (mPreviewRect.width() * mPreviewRect.height() != 0) {
            if (previewRect.width() != mPreviewRect.width()
                    || previewRect.height() != mPreviewRect.height()) {
                mStateMachine.stopEffectPreview();
                stopPreview();
            }
        }

        params.setPreviewSize(previewRect.width(), previewRect.height());

        // Stored as a copy, so later changes to the caller's Rect do not affect it.
        mPreviewRect = new Rect(previewRect);
    }

    /**
     * Sets the size of pictures to be shot in the camera device.
     *
     * @param pictureRect Information about picture size.
     */
    public void setPictureSize(Rect pictureRect) {
        Camera.Parameters params = mLatestCachedParameters;
        if (params == null) {
            CameraLogger.e(TAG, "setPictureSize: params is null.");
            return;
        }
        params.setPictureSize(pictureRect.width(), pictureRect.height());
        mPictureRect = new Rect(pictureRect);
    }

    private void setPreviewFpsRangeToParameters(Parameters params) {
        int[] range = PlatformDependencyResolver.getOptimalPreviewFpsRangeAccordingTo(params);
        // A zero bound means no usable range was found, and the parameters are left untouched.
        // Otherwise min and max keep low at or below high, whichever order the range came in.
        if (range[0] == 0 || range[1] == 0) {
            return;
        }
        params.setPreviewFpsRange(
                Math.min(range[0], range[1]), Math.max(range[0], range[1]));
    }

    private void setFocusModeToParameters(Camera.Parameters params) {
        params.setFocusMode(PlatformDependencyResolver.getOptimalFocusMode(params));
    }

    private void setStabilizerToParameters(Camera.Parameters params) {
        if (PlatformDependencyResolver.isHdrSupported(params)) {
        }
    }

    /**
     * Sets the property of the stabilizer into this device.
     *
     * @param params Information about parameter of camera device onto which
     *            property should be set.
     * @param stabilizerValue Value of the stabilizer property to be set.
     */
    public void setStabilizer(Camera.Parameters params, String stabilizerValue) {
    }

    private void setFlashModeToParameters(Parameters params) {
        if (!PlatformDependencyResolver.isFlashLightSupported(params) || mParameterManager == null) {
            return;
        }

        // Flash is applied only when the device supports it and a ParameterManager has been set.
        params.setFlashMode(mParameterManager.getFlash().getValue());
    }

    /**
     * Configures the shutter sound.
     *
     * @param enabled if true, enables the sound when camera device takes
     *            pictures.
     */
    public void setPhotoShutterSound(boolean enabled) {
        // Camera.enableShutterSound exists only from API 17 (JELLY_BEAN_MR1) onward.
        if (mCamera != null && Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            mCamera.enableShutterSound(enabled);
        }
    }

    /**
     * Falls back to the setting's default when loadSettings has not provided a value.
     */
    private void setShutterSound(Parameters params) {
        if (mShutterSoundSetting == null) {
            mShutterSoundSetting = (ShutterSound) CommonSettingKey.SHUTTER_SOUND.getDefaultValue();
        }

        boolean isOn = PresetConfigurationResolver
                .isShutterSoundEnabled((BaseActivity) mContext);
        String soundFile = PresetConfigurationResolver.getShutterSoundFilePath(isOn);
        // A vendor key carrying the shutter sound file path. doSetParametersToDevice strips it
        // after the next push.
        params.set("key-sony-ext-shuttersound", soundFile);

        setPhotoShutterSound(!isShutterSoundOff());
    }

    /**
     * @param activity Additional feature will be set into this activity
     */
    public void prepareAdditionalFeatures(SelfPortraitActivity activity) {
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }

        prepareZoom(camera);
    }

    /**
     * Sets ZoomChangeListener to prepare zoom.
     * @param camera Handle of camera.
     */
    private void prepareZoom(Camera camera) {
        mOnZoomChangedCallback = new OnZoomChangedCallback();
        camera.setZoomChangeListener(mOnZoomChangedCallback);
    }

    /**
     * Suspends photo light if it supports.
     * This operation will NOT be reflected to the target of common settings
     */
    public void suspendPhotoLight() {
        Camera.Parameters params = getLatestCachedParameters();
        if (params == null) {
            return;
        }

        // Only a flash setting of LED_ON is turned off. The stored setting is left as it is, so
        // resumePhotoLight restores it.
        if (PlatformDependencyResolver.isFlashLightSupported(params) &&
                mParameterManager.getFlash() == Flash.LED_ON) {
            setCameraLight(Flash.OFF.getValue());
        }
    }

    /**
     * Resumes photo light setting to current setting.
     * This operation will NOT be reflected to the target of common settings
     */
    public void resumePhotoLight() {
        Camera.Parameters params = getLatestCachedParameters();
        if (params == null) {
            return;
        }

        if (PlatformDependencyResolver.isFlashLightSupported(params)) {
            setCameraLight(mParameterManager.getFlash().getValue());
        }
    }

    private boolean setCameraLight(String flashMode) {
        Camera.Parameters params = getLatestCachedParameters();
        if (params == null) {
            return false;
        }
        params.setFlashMode(flashMode);
        new CameraStatusPublisher(mContext.getContentResolver())
            .put(new PhotoLight(Parameters.FLASH_MODE_TORCH.equals(flashMode) ? Value.ON
                    : Value.OFF))
            .publish();
        return commitParameters();
    }

    /**
     * Returns setting value of shutter sound.
     *
     * @return If the sound for taking a picture is off, returns true. On false.
     */
    public boolean isShutterSoundOff() {
        if (mShutterSoundSetting != null) {
            switch (mShutterSoundSetting){
                case OFF:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Blocks for up to 4000 ms. It is called from synchronized methods, so the handler's lock is
     * held during the wait. It returns false when there is no open thread, on timeout, on cancel
     * or interrupt, or when the open failed.
     */
    private boolean isOpenDeviceTaskFinishedSuccessfully() {
        boolean ret = false;
        if (mOpenDeviceThread != null) {
            try {
                mOpenDeviceThread.join(4000);
                if (mOpenDeviceThread.isAlive()) {
                    CameraLogger.e(TAG, "mOpenDeviceThread.join() timeout.");
                    return ret;
                }
            } catch (CancellationException e) {
                CameraLogger.e(TAG, "isOpenDeviceTaskFinishedSuccessfully():[task is canceled]", e);
                return ret;
            } catch (InterruptedException e) {
                CameraLogger.e(TAG, "isOpenDeviceTaskFinishedSuccessfully():[task is Interrupted]", e);
                return ret;
            }
            ret = mOpenDeviceThread.isSuccess();
        }
        return ret;
    }

    public boolean isImmediateReleaseRequested() {
        return mIsImmediateReleaseRequested;
    }

    /**
     * Returns available parameters in camera device correctly.
     * This API is used only to access to camera-params rapidly.
     *
     * @return Return the available instance of {@link Parameters} if it exists.
     */
    public Parameters getLatestCachedParameters() {
        // Returns parameters only in STATUS_OPENED. If a failed commit cleared the cache, it is
        // fetched again from the device.
        switch (mCurrentDeviceState) {
            case STATUS_OPENED:
                if (mLatestCachedParameters == null) {
                    Camera camera = getCameraInstance();
                    if (camera == null) {
                        return null;
                    }
                    mLatestCachedParameters = camera.getParameters();
                    if (mLatestCachedParameters == null) {
                        CameraLogger.e(TAG, "getLatestCachedParameters: mLatestCachedParameters is null");
                        return null;
                    }
                }
                return mLatestCachedParameters;
            case STATUS_RELEASED:
            case STATUS_OPENING:
            default:
                return null;
        }
    }

    /**
     * Caches the parameters.
     */
    public void requestCacheParameters() {
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }

        mLatestCachedParameters = camera.getParameters();
        if (mLatestCachedParameters == null) {
            CameraLogger.e(TAG, "requestCacheParameters: mLatestCachedParameters is null.");
            return;
        }
    }

    /**
     * Commits current parameters into camera device.
     * @return If succeeds in accessing to device, returns true. Otherwise, false.
     */
    public boolean commitParameters() {
        boolean commited = false;
        Camera camera = getCameraInstance();
        if (camera != null) {
            try {
                doSetParametersToDevice(camera, mLatestCachedParameters);
                // The cache is re-read after a successful set so that it holds the values the
                // device actually accepted.
                mLatestCachedParameters = camera.getParameters();
                commited = true;
            } catch (RuntimeException e) {
                // After a failed set the cache is dropped, so the next getLatestCachedParameters
                // fetches fresh values from the device.
                mLatestCachedParameters = null;
            }
        }
        return commited;
    }

    private void doSetParametersToDevice(Camera camera, Parameters params) {
        camera.setParameters(params);
        // The shutter and recording sound keys are removed after each push, so they are not resent
        // by later commits. The keys are removed from the cache, not from params; both are the
        // same object at every call site shown.
        mLatestCachedParameters.remove("key-sony-ext-shuttersound");
        mLatestCachedParameters.remove("key-sony-ext-recordingsound");
    }

    /**
     * Starts Live-View Finder.
     * Input surfaceTexture to get image data.
     *
     * @param surfaceTexture Is handle of surfaceTexture class to hold
     *            image-data temporarily.
     */
    public void startLiveViewFinder(SurfaceTexture surfaceTexture) {
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }

        if (surfaceTexture == null) {
            CameraLogger.e(TAG, "Camera.setPreviewTexture() failed. Because surfaceTexture is null.");
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            startPreview();
        } catch (IOException e) {
            // Reported as a failed preview start, as startPreview does.
            CameraLogger.e(TAG, "Camera.setPreviewTexture() failed.", e);
            if (mStateMachine != null) {
                mStateMachine.onDeviceError(ErrorCode.ERROR_ON_START_PREVIEW, e);
            }
        }
    }

    /**
     * Stop Viewfinder.
     */
    public void stopLiveViewFinder() {
        stopPreview();
    }

    /** returns true if camera device is previewing now. */
    public final synchronized boolean isPreviewing() {
        return mIsPreviewing;
    }

    private synchronized void stopPreview() {
        if (mCamera == null) {
            // The flag is reset even when there is no camera, so a later startPreview is not
            // skipped.
            mIsPreviewing = false;
        } else if (mIsPreviewing) {
            mIsPreviewing = false;
            mCamera.stopPreview();
        }
    }

    /**
     * Starts AF.
     */
    public void autoFocus() {
        if (mCamera == null) {
            return;
        }
        // For device id 1 no device autofocus runs. Success is posted to the UI thread, so the
        // state machine still receives the result after this method returns.
        if (1 == mCameraDeviceId) {
            mUiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mStateMachine != null) {
                        mStateMachine.onAutoFocusDone(Boolean.TRUE);
                    }
                }
            });
        } else {
            mCamera.autoFocus(mOnAutoFocusCallback);
        }
    }

    /**
     * Cancels AF.
     */
    public void cancelAutoFocus() {
        // Skipped for device id 1, where autoFocus never starts a device autofocus.
        if (mCamera == null || 1 == mCameraDeviceId) {
            return;
        }
        mCamera.cancelAutoFocus();
    }

    /**
     * Applies GpsData and TakePictureDegree.
     *
     * @param takenStatus Information about status of the picture to be taken.
     * @param params Configuration parameters of camera.
     */
    public void applyTakenStatus(TakenStatus takenStatus, Camera.Parameters params) {
        if (params == null) {
            return;
        }
        params.setRotation(takenStatus.orientation);

        // GPS data is cleared first so that a location from an earlier shot is not carried over.
        params.removeGpsData();
        if (takenStatus.location != null) {
            double latitude = takenStatus.location.getLatitude();
            double longitude = takenStatus.location.getLongitude();
            // A position of exactly 0.0, 0.0 is treated as having no fix.
            boolean hasLatLon = (latitude != 0.0d) || (longitude != 0.0d);

            if (hasLatLon) {
                params.setGpsLatitude(latitude);
                params.setGpsLongitude(longitude);
                if (takenStatus.location.hasAltitude()) {
                    params.setGpsAltitude(takenStatus.location.getAltitude());
                }
                if (takenStatus.location.getTime() != 0) {
                    // Location time is in milliseconds and the parameter expects seconds, so
                    // 1500000000000 ms becomes 1500000000.
                    long gpsTimestamp = takenStatus.location.getTime() / 1000;
                    params.setGpsTimestamp(gpsTimestamp);
                }
            }
        }
        // Commits only when the device is open and no release is pending; otherwise the rotation
        // and GPS values stay in params only.
        commitParameters();
    }

    /**
     * Takes the picture after applying the given information about taking status.
     * @param takenStatus Information about status of the picture to be taken.
     */
    public void takePicture(TakenStatus takenStatus) {
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }

        // Kept so that the shutter and picture callbacks can pass the same status to the state
        // machine.
        mLastTakenStatus = takenStatus;
        new CameraStatusPublisher(mContext.getContentResolver())
        .put(new DeviceStatus(DeviceStatus.Value.PICTURE_TAKING))
        .publish();
        synchronized (this) {
            camera.takePicture(mOnShutterCallback, null, mOnPictureTakenCallback);
            // Taking a picture ends the preview on the device, so the flag is cleared here.
            // startPreview must be called again afterwards.
            mIsPreviewing = false;
        }
    }

    /** start preview. */
    public void startPreview() {
        if (mCamera == null) {
            CameraLogger.w(TAG, "startPreview: mCamera is null.");
            return;
        }
        synchronized (this) {
            if (!mIsPreviewing) {
                try {
                    mCamera.startPreview();
                    mIsPreviewing = true;
                    Camera.Parameters params = getLatestCachedParameters();
                    if (params != null) {
                        new CameraStatusPublisher(mContext.getContentResolver())
                                .put(new DeviceStatus(DeviceStatus.Value.STILL_PREVIEW))
                                .putFromParameter(params)
                                .publish();
                    }
                } catch (RuntimeException e) {
                    // A failed start leaves the flag false and reports ERROR_ON_START_PREVIEW to
                    // the state machine.
                    mIsPreviewing = false;
                    if (mStateMachine != null) {
                        mStateMachine.onDeviceError(ErrorCode.ERROR_ON_START_PREVIEW, e);
                    }
                    CameraLogger.e(TAG, "Start preview failed", e);
                }
            }
        }
    }

    /** Resets focus mode. */
    public void resetFocusMode() {
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }
        Camera.Parameters params = getLatestCachedParameters();
        // Devices without focus-area support are left as they are.
        if (params == null || params.getMaxNumFocusAreas() < 1) {
            return;
        }
        params.setFocusMode(PlatformDependencyResolver.getOptimalFocusMode(params));
        params.set("sony-focus-area", "center");
        List<Area> focusAreaList = new ArrayList<Area>();
        focusAreaList.add(new Area(new Rect(), 0));
        params.setFocusAreas(focusAreaList);
        if (commitParameters()) {
        }
    }

    /**
     * Prepare processes to get preview image.
     */
    public void preparePreviewCallbackWithBuffer() {
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }
        camera.setPreviewCallbackWithBuffer(mOnPreviewFrameCallback);
    }

    /**
     * Requests the next PreviewCallbackWithBuffer.
     * @param buffer Buffer specified in the next PreviewCallbackWithBuffer.
     */
    public synchronized void requestNextPreviewCallbackWithBuffer(byte[] buffer) {
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }
        // Each frame delivered through setPreviewCallbackWithBuffer uses up one added buffer, so a
        // buffer must be added again for each following frame.
        camera.addCallbackBuffer(buffer);
    }

    /**
     * Stops acquiring preview images with buffer.
     */
    public synchronized void stopPreviewCallbackWithBuffer() {
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }
        camera.setPreviewCallbackWithBuffer(null);
        camera.setPreviewCallback(null);
    }

    /**
     * Start zooming.
     * @param target Zoom value to be shifted to.
     */
    public void startSmoothZoom(int target) {
        // Smooth zoom is used only after prepareAdditionalFeatures has registered the zoom
        // listener, and only while previewing.
        if (mOnZoomChangedCallback == null) {
            return;
        }
        Camera camera = getCameraInstance();
        if (camera == null || !isPreviewing()) {
            return;
        }
        camera.startSmoothZoom(target);
    }

    /**
     * Stop zoom-level to current value.
     */
    public void stopSmoothZoom() {
        if (mOnZoomChangedCallback == null) {
            return;
        }
        Camera camera = getCameraInstance();
        if (camera == null) {
            return;
        }
        camera.stopSmoothZoom();
        // Re-reads parameters so the cache holds the zoom level where the zoom stopped.
        requestCacheParameters();
    }

    /**
     * Returns the max zoom value.
     * @return Max zoom value of this product.
     */
    public int getMaxZoom() {
        int result = 0;
        Camera.Parameters params = getLatestCachedParameters();
        if (params != null) {
            result = params.getMaxZoom();
        }

        return result;
    }

    /**
     * Computes the The closest angle of a round angle.
     * @param rotate Rotate angle which is the base of computing.
     * @return The closest angle of a round angle.
     */
    public static int getNormalizedRotation(int rotate) {
        // Java's remainder keeps the sign, so any negative input falls through to 0. Boundaries:
        // 45 gives 0, 135 gives 90, 225 gives 180, 315 gives 270, and 350 gives 0.
        int ret = rotate % 360;
        if (45 < ret && ret <= 135) {
            ret = 90;
        } else if (135 <= ret && ret <= 225) {
            ret = 180;
        } else if (225 <= ret && ret <= 315) {
            ret = 270;
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * switch on led flash.
     */
    public final void turnOnLight() {
        // Holds the handler's lock so a light change cannot interleave with a release.
        synchronized (CameraDeviceHandler.this) {
            mLedLight.turnOn();
        }
    }

    /**
     * switch off led flash.
     */
    public final void turnOffLight() {
        synchronized (CameraDeviceHandler.this) {
            mLedLight.turnOff();
        }
    }

    /**
     * turn on/off flash.
     */
    private class LedLightSupported {
        public void turnOn() {
            Camera.Parameters params = getLatestCachedParameters();
            if (params == null) {
                CameraLogger.e(TAG, "setFlashMode: params is null.");
                return;
            }

            // Torch mode keeps the LED lit continuously rather than only when a picture is taken.
            params.setFlashMode(Parameters.FLASH_MODE_TORCH);
            commitParameters();
        }

        public void turnOff() {
            Camera.Parameters params = getLatestCachedParameters();
            if (params == null) {
                CameraLogger.e(TAG, "setFlashMode: params is null.");
                return;
            }

            params.setFlashMode(Parameters.FLASH_MODE_OFF);
            commitParameters();
        }
    }
}
