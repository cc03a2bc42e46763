/*
 * Runs a self-portrait camera screen with retouching, built around a state machine, a viewfinder
 * window and a shared camera device handler. On creation it either shows an exit error when the
 * beauty-shot check fails, or links those objects and registers a thermal receiver. Resume starts
 * the view work, and the resumeAll override opens the camera, builds the retouching and
 * voice-guide engines and raises the music volume; pause and destroy undo these steps and restore
 * the volume. Hardware keys become state machine events. Deferred work runs as Runnables on a
 * Handler that retry until the state machine accepts asynchronous tasks, and nulling that handler
 * on pause stops further posting.
 */
package com.velnenor.android.addoncamera.selfportrait;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.draratro.nui.portraitnavi.PortraitNaviEngine;
import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.mediasaving.SavingTaskManager;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagManager;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.sound.SoundPlayer;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngine;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngineHandler;
import com.velnenor.android.addoncamera.selfportrait.util.SFManager;
import com.velnenor.android.addoncamera.selfportrait.view.SelfPortraitWindow;
import com.velnenor.cameracommon.googleanalytics.EasyTrackerUtil;
import com.velnenor.cameracommon.googleanalytics.parameters.Page;

public class SelfPortraitActivity extends BaseExtendedActivity {
    private static final String TAG = SelfPortraitActivity.class.getSimpleName();

    public static final String CAPTURE_MODE_SELFPORTRAIT = "Selfportrait";

    /**
     * Created in setupCoreInstances and set to null only in getDownCoreInstances, so on the camera
     * path it is non-null from onCreate until onDestroy.
     */
    private StateMachineController mStateMachine;
    private SelfPortraitWindow mViewFinder;
    /**
     * Set to the handler instance in resumeAll and set back to null by releaseCameraDevice, so it
     * is null before the first resume, after pause, and after a high-temperature release.
     */
    private CameraDeviceHandler mCameraDevice;
    private ParameterManager mParameterManager;
    /**
     * Set to null in onPause and getDownAll, which turns postEvent, postDelayedEvent,
     * cancelDelayedEvent and the task retries into no-ops; onResume creates a new one.
     */
    private Handler mPostEventHandler;
    private AudioManager mAudioManager;
    /**
     * Music stream volume read on each resume and written back by restoreVolumeValue on pause.
     */
    private int mVolumeValue;
    /**
     * Volume control stream in effect before it is switched to music; it is only saved when the
     * voice guide is supported.
     */
    private int mVolumeControlStream;

    private RetouchingEngineHandler mRetouchingEngineHandler;
    /**
     * Created on resume when the voice guide is supported, or on demand by showVoiceGuide; stopped
     * and cleared on pause.
     */
    private PortraitNaviEngine mPortraitNaviEngine;
    private ShutterToneGenerator mShutterToneGenerator;

    /**
     * Registered for two thermal intent actions in onCreate and unregistered in onDestroy.
     */
    private ThermalAlertReceiver mThermalAlertReceiver = new ThermalAlertReceiver(this);
    /**
     * Result of the device check in onCreate; when false, onResume, onPause and onDestroy call the
     * base class's callOn methods and skip all camera work.
     */
    private boolean mIsBeautyShotSupported;

    /**
     * Sends EVENT_PAUSE before the device is released so the state machine has left its active
     * state first; the activity keeps running, and afterwards mCameraDevice is null, so
     * getPreviewSize returns null.
     */
    public void onReachHighTemperature() {
        if (mStateMachine != null) {
            mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_PAUSE);
        }
        releaseCameraDevice();
    }

    /**
     * This goes through the overridden finish, so it can still be refused by the state machine
     * checks there.
     */
    public void finishOnHighTemperature() {
        finish();
    }

    /**
     * Opening starts only from STATUS_RELEASED; any other does nothing. mParameterManager must be
     * set, since it supplies the camera id.
     */
    public void prepareCameraDeviceHandler(Context context) {
        switch (CameraDeviceHandler.getInstance().getCameraDeviceStatus()) {
            case CameraDeviceHandler.STATUS_RELEASED:
                CameraDeviceHandler.getInstance().startCameraOpen(context,
                        mParameterManager.getLastCameraId());
                break;

            default:
                break;
        }
    }

    /**
     * Guards setContentView so the viewfinder layout is installed once per activity instance; both
     * onConfigurationChanged and setUpAll check it, and getDownAll resets it.
     */
    private boolean mIsSetContentView = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The content view is set only once, on the first landscape configuration.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mViewFinder != null &&
                !mIsSetContentView) {
            mViewFinder.setContentView();
            mIsSetContentView = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The check comes before any super call because the two branches start the base activity
        // differently: callOnCreate for the error-only path, super.onCreate(null) for the camera
        // path.
        mIsBeautyShotSupported = RetouchingEngine.isBeautyShotSupported(this);
        if (!mIsBeautyShotSupported) {
            CameraLogger.e(TAG, "BeautyShot is Supported on this device.");
            int messageId = R.string.cam_string_error_beauty_shot_not_supported_txt;
            int titleId = R.string.cam_dialog_title_note;
            // None of the camera setup runs on this path, so the popup is created here, given the
            // listener, and tied to orientation changes before the exit error is shown.
            mMessagePopup = new MessagePopup(this);
            mMessagePopup.setMessagePopupStateListener(this);
            addOrientationListener(mMessagePopup);
            mMessagePopup.showErrorExit(messageId, titleId, true);
            callOnCreate(savedInstanceState);
        } else {
            // Passing null drops any saved instance state, so the camera screen never restores
            // earlier view state.
            super.onCreate(null);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);

            // Both actions go to the same receiver object, so the single unregisterReceiver call
            // in onDestroy removes both registrations.
            registerReceiver(mThermalAlertReceiver, new IntentFilter(
                    "com.sonyericsson.psm.action.CAMERA_HEATED_OVER_CRITICAL"));
            registerReceiver(mThermalAlertReceiver, new IntentFilter(
                    "com.sonyericsson.psm.action.CAMERA_COOLED_DOWN_NORMAL"));
            setUpAll();
        }
    }

    /**
     * Order matters: the core instances come first so the viewfinder exists for setContentView,
     * and the state machine exists for EVENT_INITIALIZE and for being added as a storage listener.
     */
    private void setUpAll() {
        setupCoreInstances();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !mIsSetContentView) {
            mViewFinder.setContentView();
            mIsSetContentView = true;
        }
        mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_INITIALIZE);
        // mStorageManager comes from the base class; both the activity and the state machine
        // listen to its storage changes, and getDownAll removes those listeners.
        mSavingTaskManager = new SavingTaskManager(this, getMessagePopup(), mStorageManager);
        addStorageListener(mSavingTaskManager.getStorageManager());
        mSavingTaskManager.getStorageManager().addStorageListener(mStateMachine);
        mGeotagManager = new GeotagManager(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mPostEventHandler = new Handler();
        // Replaced by a new SoundPlayer in each resumeAll, since onPause releases it.
        mSoundPlayer = new SoundPlayer();
        mShutterToneGenerator = new ShutterToneGenerator();
        mParameterManager = new ParameterManager(this);
        setupRotatableToast();
    }

    /**
     * Links the state machine and the viewfinder to each other and gives both the camera device
     * handler; getDownCoreInstances clears the same links.
     */
    private void setupCoreInstances() {
        mStateMachine = new StateMachineController(this);
        mViewFinder = new SelfPortraitWindow(this);

        mStateMachine.setCameraDeviceHandler(CameraDeviceHandler.getInstance());
        mStateMachine.setViewFinder(mViewFinder);

        mViewFinder.setStateMachine(mStateMachine);
        mViewFinder.setCameraDevice(CameraDeviceHandler.getInstance());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the launching
        // intent.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        if (!mIsBeautyShotSupported) {
            callOnResume();
        } else {
            // onPause always nulls the handler, and getDownAll also nulls the parameter manager;
            // without recreating them here, no deferred task could be posted after a resume.
            if (mPostEventHandler == null) {
                mPostEventHandler = new Handler();
            }
            if (mParameterManager == null) {
                mParameterManager = new ParameterManager(this);
            }
            super.onResume();
            // Bound on every resume and unbound in onPause.
            mThermalAlertReceiver.bindThermalService();
            setDestinationToSave();
            mGeotagManager.setGeotag(mCommonSettings.get(CommonSettingKey.GEO_TAG));
            // Undoes the showBlankScreen call made in onPause.
            mViewFinder.hideBlankScreen();
            mViewFinder.startInflateTask(getLayoutInflater());
            initGoogleAnalytics();
        }
    }

    /**
     * Sends one analytics screen view on every resume.
     */
    private void initGoogleAnalytics() {
        EasyTrackerUtil.sendView(Page.AppScreen.PORTRAIT_RETOUCH);
    }

    /**
     * The device gets the state machine and parameter manager before EVENT_RESUME and before
     * prepareCameraDeviceHandler, so both are in place when the open starts; releaseCameraDevice
     * clears the same two links.
     */
    @Override
    public void resumeAll() {
        mCameraDevice = CameraDeviceHandler.getInstance();
        mCameraDevice.initialize();
        mCameraDevice.setStateMachine(mStateMachine);
        mCameraDevice.setParameterManager(mParameterManager);
        setupRetouchingEngineHandler();

        mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_RESUME);
        prepareCameraDeviceHandler(this);
        setupVoiceGuideEngineInstance();
        pauseAudioPlayback();
        setupVolumeControlStream();
        addOrientationListener(mViewFinder);
        enableOrientation();
        keepScreenOn();
        mSoundPlayer = new SoundPlayer();
        mSavingTaskManager.onResume();
        // Paired with releaseResources in onPause, so it is prepared again for each resumed
        // device.
        mShutterToneGenerator.prepare(mCameraDevice);
    }

    // With voice guide, the music stream is raised to at least half of its maximum volume.
    private void setupVolumeControlStream(){
        mVolumeValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (!SFManager.isVoiceGuideSupported(this)) {
            CameraLogger.e(TAG, "VoiceGuide is not supported on the device.");
        } else {
            mVolumeControlStream = getVolumeControlStream();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            int volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // With a maximum of 15, integer division gives 7, so a volume of 3 is raised to 7 and
            // a volume of 7 or more is left alone; flags 0 means no volume UI is shown.
            if (mVolumeValue < volumeMax / 2) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeMax / 2, 0);
            }
        }
    }

    /**
     * A new handler is built on each resume and linked both ways to the state machine;
     * getDownRetouchingEngineHandler removes both links and releases it on pause.
     */
    private void setupRetouchingEngineHandler() {
        mRetouchingEngineHandler = new RetouchingEngineHandler(this);
        mStateMachine.setRetouchingEngineHandler(mRetouchingEngineHandler);
        mRetouchingEngineHandler.setStateMachine(mStateMachine);
    }

    private void setupVoiceGuideEngineInstance() {
        if (!SFManager.isVoiceGuideSupported(this)) {
            CameraLogger.e(TAG, "VoiceGuide is not supported on the device.");
        } else {
            // When this is unsupported the engine stays null here, but showVoiceGuide can still
            // create one later.
            mPortraitNaviEngine = new PortraitNaviEngine(this);
        }
    }

    /**
     * Retry delays in milliseconds: 100 for PostDeviceInitializationTask and 200 for
     * LazyInitializationTask.
     */
    public static final int SETUP_DEVICE_SETUP_WAIT_TIME = 100;
    public static final int SETUP_LAZY_EXECUTION_WAIT_TIME = 200;
    /**
     * Starts the deferred startup chain; when its first task succeeds, it posts
     * LazyInitializationTask.
     */
    public void requestPostLazyInitializationTaskExecute() {
        postEvent(new PostDeviceInitializationTask(this));
    }

    /**
     * When the handler is null, after pause or destroy, the event is silently dropped.
     */
    public void postEvent(Runnable event) {
        if (mPostEventHandler != null) {
            mPostEventHandler.post(event);
        }
    }

    public void postDelayedEvent(Runnable event, long delay) {
        if (mPostEventHandler != null) {
            mPostEventHandler.postDelayed(event, delay);
        }
    }

    /**
     * removeCallbacks matches this exact Runnable instance; the retry tasks post new instances, so
     * cancelling an earlier one does not stop a chain.
     */
    public void cancelDelayedEvent(Runnable event) {
        if (mPostEventHandler != null) {
            mPostEventHandler.removeCallbacks(event);
        }
    }

    // Retries until the state machine can handle asynchronous tasks, then posts the lazy initialization.
    private class PostDeviceInitializationTask implements Runnable {
        private final SelfPortraitActivity mActivity;

        public PostDeviceInitializationTask(SelfPortraitActivity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            // Tasks already queued still run after onPause nulls the handler; then mCameraDevice
            // is null, retry finds no handler, and the chain ends.
            if (mStateMachine != null && mCameraDevice != null && mViewFinder != null) {
                // Read before the state check; null means no parameters are cached yet, and then
                // only the head-up display request is skipped.
                Camera.Parameters parameters = mCameraDevice.getLatestCachedParameters();
                if (mStateMachine.canCurrentStateHandleAsynchronizedTask()) {
                    mCameraDevice.prepareAdditionalFeatures(SelfPortraitActivity.this);
                    if (parameters != null) {
                        mStateMachine.sendEvent(
                                StateMachineController.TransmitterEvent.EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY);
                    }
                    if (mGeotagManager != null) {
                        mGeotagManager.setLocationAcquiredListener(mViewFinder);
                        mGeotagManager.notifyStatus();
                    }
                    // Posted with no delay once this first stage has succeeded.
                    postEvent(new LazyInitializationTask(mActivity));
                } else {
                    retry();
                }
            } else {
                retry();
            }
        }

        private void retry() {
            if (mPostEventHandler != null) {
                // A new task is queued each time, so the check repeats every 100 ms until it
                // passes or the handler is gone.
                postDelayedEvent(new PostDeviceInitializationTask(mActivity), SETUP_DEVICE_SETUP_WAIT_TIME);
            }
        }
    }

    /**
     * Second stage of the startup chain: it waits in 200 ms steps until the state machine accepts
     * asynchronous tasks, then sends the lazy-initialization static event once.
     */
    private class LazyInitializationTask implements Runnable {
        private final SelfPortraitActivity mActivity;

        public LazyInitializationTask(SelfPortraitActivity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            if (mStateMachine != null && mCameraDevice != null && mViewFinder != null) {
                if (mStateMachine.canCurrentStateHandleAsynchronizedTask()) {
                    mStateMachine.sendStaticEvent(StateMachineController.StaticEvent.EVENT_ON_LAZY_INITIALIZATION_TASK_RUN);
                } else {
                    retry();
                }
            } else {
                retry();
            }
        }

        private void retry() {
            if (mPostEventHandler != null) {
                postDelayedEvent(new LazyInitializationTask(mActivity), SETUP_LAZY_EXECUTION_WAIT_TIME);
            }
        }
    }

    @Override
    public void onPause() {
        if (!mIsBeautyShotSupported) {
            callOnPause();
        } else {
            // The blank screen and EVENT_PAUSE come first; the voice-guide and retouching teardown
            // that follow both call into mStateMachine, which stays non-null until onDestroy, and
            // super.onPause runs last.
            mViewFinder.showBlankScreen();
            mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_PAUSE);

            getDownVoiceGuideEngineInstance();
            releaseCameraDevice();
            getDownRetouchingEngineHandler();
            clearKeepScreenOn();
            mSoundPlayer.release();
            mStorageManager.pause();
            mThermalAlertReceiver.unbindThermalService();
            mGeotagManager.releaseResource();
            // This stops new posts but does not remove runnables already queued on the old
            // handler.
            mPostEventHandler = null;
            mShutterToneGenerator.releaseResources();
            mParameterManager.suspend();
            restoreVolumeValue();
            super.onPause();
        }
    }

    /**
     * Restores both the earlier volume control stream and the music volume saved on resume.
     */
    private void restoreVolumeValue() {
        setVolumeControlStream(mVolumeControlStream);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeValue, 0);
    }

    /**
     * When no device is held, the handler instance is still told to release, so a call after
     * onPause or a second heat alert still reaches the camera; the cleared links leave the device
     * with no reference to this activity's state machine or parameter manager.
     */
    private void releaseCameraDevice() {
        if (mCameraDevice != null) {
            mCameraDevice.stopLiveViewFinder();
            mCameraDevice.stopPreviewCallbackWithBuffer();
            mCameraDevice.releaseCameraInstance();
            mCameraDevice.setStateMachine(null);
            mCameraDevice.setParameterManager(null);
            mCameraDevice = null;
        } else {
            CameraDeviceHandler.getInstance().releaseCameraInstance();
        }
    }

    /**
     * Hides the guide view, stops and drops the engine, and detaches it from the state machine,
     * which showVoiceGuide attaches again.
     */
    private void getDownVoiceGuideEngineInstance() {
        hideVoiceGuide();
        if (mPortraitNaviEngine != null) {
            mPortraitNaviEngine.stop();
            mPortraitNaviEngine = null;
        }
        mStateMachine.setVoiceGuideEngine(null);
    }

    private void getDownRetouchingEngineHandler() {
        // The state machine link is cleared before release, in both directions, so neither object
        // calls the other after this point.
        if (mRetouchingEngineHandler != null) {
            mRetouchingEngineHandler.setStateMachine(null);
            mRetouchingEngineHandler.release();
            mRetouchingEngineHandler = null;
        }
        mStateMachine.setRetouchingEngineHandler(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (!mIsBeautyShotSupported) {
            callOnDestroy();
        } else {
            // Receiver removal and getDownAll come before super.onDestroy; both need fields that
            // only exist on the camera path.
            unregisterReceiver(mThermalAlertReceiver);
            getDownAll();
            super.onDestroy();
        }
    }

    private void getDownAll() {
        // EVENT_FINALIZE has to be sent before getDownCoreInstances sets the state machine to
        // null; the storage listeners added in setUpAll are removed next.
        mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_FINALIZE);
        removeStorageListener(mStorageManager);
        mStorageManager.removeStorageListener(mStateMachine);
        mStorageManager.release();
        mSavingTaskManager = null;
        getDownCoreInstances();
        mGeotagManager.release();
        removeOrientationListener(mViewFinder);
        mPostEventHandler = null;
        mParameterManager.release();
        mParameterManager = null;
        mShutterToneGenerator.release();
        // Reset so that a later setUpAll would install the content view again.
        mIsSetContentView = false;
    }

    private void getDownCoreInstances() {
        mStateMachine.setCameraDeviceHandler(null);
        mStateMachine.setViewFinder(null);

        mViewFinder.setStateMachine(null);
        mViewFinder.setCameraDevice(null);

        mStateMachine = null;
        mViewFinder = null;
    }

    public void reopenCamera(int cameraId) {
        // Does nothing unless the current state allows a camera switch; otherwise it aborts the
        // current operation, reopens with the given id while the surface view is hidden, and
        // restarts the auto-off timer by disabling and enabling it. It needs a held camera device.
        if (mStateMachine.canCurrentStateSwitchCameraFacing()) {
            mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_ABORT);

            mViewFinder.hideSurfaceView();
            mCameraDevice.startCameraOpen(this, cameraId);
            mViewFinder.showSurfaceView();

            mViewFinder.setupShortcutTray();
            disableAutoOffTimer();
            enableAutoOffTimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key: while finishing or before the viewfinder exists, every
        // key is swallowed, and while the voice guide dialog is open, keys go to the base class.
        if (isFinishing() || mViewFinder == null) {
            return true;
        }

        if (mViewFinder.isVoiceGuideDialogOpened()) {
            return super.onKeyDown(keyCode, event);
        }

        // Repeats are ignored, so holding a key gives one down event; the auto-off timer is paused
        // here and re-enabled in onKeyUp.
        if (event.getRepeatCount() != 0) {
            return true;
        }

        disableAutoOffTimer();
        switch (keyCode) {
            // Back and Menu are only consumed on down; their actions happen in onKeyUp.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;

            // Volume keys act as zoom; while the self timer runs they are still consumed, so the
            // volume does not change either.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!mViewFinder.isSelfTimerRunning()) {
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_KEY_ZOOM_IN_DOWN);
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!mViewFinder.isSelfTimerRunning()) {
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_KEY_ZOOM_OUT_DOWN);
                }
                return true;

            case KeyEvent.KEYCODE_CAMERA:
                // With the self-timer setting on and no countdown running, a press starts the
                // countdown; with the timer off, or on a second press during the countdown, it
                // sends capture down and marks the timer as not running.
                if (getParameterManager().isSelfTimerOn() && !mViewFinder.isSelfTimerRunning()) {
                        mStateMachine.sendEvent(
                                StateMachineController.TransmitterEvent.EVENT_SELFTIMER_START);
                } else {
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_KEY_CAPTURE_DOWN);
                    mViewFinder.setSelfTimerRunning(false);
                }
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                // Focus is ignored only when the self-timer setting is on and no countdown is
                // running.
                if (getParameterManager().isSelfTimerOn() && !mViewFinder.isSelfTimerRunning()) {
                    return true;
                } else {
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_KEY_FOCUS_DOWN);
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isFinishing()) {
            return true;
        }

        // Re-enables the auto-off timer paused in onKeyDown; an open capturing mode selector then
        // uses Back, Camera and Focus to close itself and skips the normal handling.
        enableAutoOffTimer();
        if (mViewFinder.isCapturingModeSelectorOpened()){
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                mViewFinder.closeCapturingModeSelector();
                return true;
            default:
                break;
            }
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back precedence: an open voice guide dialog swallows it, a running self timer is
                // cancelled, and otherwise the app pauses and terminates if the state machine
                // allows finishing, or EVENT_KEY_BACK is sent.
                if (mViewFinder.isVoiceGuideDialogOpened()) {
                    return true;
                }
                if (mViewFinder.isSelfTimerRunning()) {
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_SELFTIMER_CANCEL);
                } else if (mStateMachine != null) {
                    if (mStateMachine.canApplicationBeFinished()) {
                        mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_PAUSE);
                        terminateApplication();
                    } else {
                        mStateMachine.sendEvent(
                                StateMachineController.TransmitterEvent.EVENT_KEY_BACK);
                    }
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                // Returning false leaves the key up unconsumed while the voice guide dialog is
                // open.
                if (mViewFinder.isVoiceGuideDialogOpened()) {
                    return false;
                }
                if (!mViewFinder.isSelfTimerRunning()) {
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_KEY_ZOOM_UP);
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mViewFinder.isVoiceGuideDialogOpened()) {
                    return false;
                }
                if (!mViewFinder.isSelfTimerRunning()) {
                    mStateMachine.sendEvent(
                            StateMachineController.TransmitterEvent.EVENT_KEY_ZOOM_UP);
                }
                return true;

            case KeyEvent.KEYCODE_CAMERA:
                mStateMachine.sendEvent(
                        StateMachineController.TransmitterEvent.EVENT_KEY_CAPTURE_UP);
                return true;

            case KeyEvent.KEYCODE_FOCUS:
                mStateMachine.sendEvent(
                        StateMachineController.TransmitterEvent.EVENT_KEY_FOCUS_UP);
                return true;

            case KeyEvent.KEYCODE_MENU:
                mStateMachine.sendEvent(
                        StateMachineController.TransmitterEvent.EVENT_KEY_MENU);
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // With no state machine, a repeat call while already finishing returns early. If the state
        // machine allows finishing, it is paused first. Otherwise finishing is refused when no
        // non-cancelable error dialog is set and a device with cached parameters is held. After
        // onReachHighTemperature has cleared mCameraDevice, finishOnHighTemperature therefore
        // always reaches super.finish.
        if (mStateMachine == null) {
            if (isFinishing()) {
                return;
            }
        } else if (mStateMachine.canApplicationBeFinished()) {
            mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_PAUSE,
                    (Object[]) null);
        } else if (mNonCancelableErrorDialog == null && mCameraDevice != null &&
                (mCameraDevice == null || mCameraDevice.getLatestCachedParameters() != null)) {
            return;
        }

        super.finish();
    }

    @Override
    public RotatableDialog getCallingDialog() {
        // Shows an uncancelable error dialog for an ongoing voice call and returns it to the
        // caller.
        return getMessagePopup().showErrorUncancelable(
                R.string.cam_strings_error_message_during_voice_call_txt,
                R.string.cam_strings_error_message_during_voice_call_title_txt, true);
    }

    @Override
    protected Rect getPreviewSize() {
        // Null whenever no camera device is held, for example after pause or a high-temperature
        // release.
        return (mCameraDevice != null) ? mCameraDevice.getPreviewRect() : null;
    }

    @Override
    public void resumeFromIncomingCall() {
        dismissDialog();
        // Calls super.finish directly, which skips the state machine checks in the override, then
        // starts a new instance.
        super.finish();
        relaunch(this);
    }

    /**
     * Builds an explicit intent with no extras or flags, so the new instance starts from a plain
     * intent.
     */
    public static void relaunch(final Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SelfPortraitActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isMenuAvailable() {
        // False when there is no state machine: on the unsupported path, or after destroy.
        return (mStateMachine != null) ? mStateMachine.isMenuAvailable() : false;
    }

    public void showVoiceGuide() {
        // The guide is shown only when the held camera's id is not 1 and the state is one of the
        // two photo standby states; the engine is created if it is missing, but the state machine
        // link and the guide view are set only once parameters are cached, using the cached
        // preview size.
        if (mCameraDevice != null && mCameraDevice.getCameraDeviceId() != 1) {
            if (mStateMachine.getCaptureState() == StateMachineController.CaptureState.STATE_PHOTO_STANDBY
                || mStateMachine.getCaptureState() == StateMachineController.CaptureState.STATE_PHOTO_STANDBY_DIALOG) {
                if (mPortraitNaviEngine == null) {
                    mPortraitNaviEngine = new PortraitNaviEngine(this);
                }

                Camera.Parameters parameters = mCameraDevice.getLatestCachedParameters();
                if (parameters != null) {
                    mStateMachine.setVoiceGuideEngine(mPortraitNaviEngine);
                    mViewFinder.showVoiceGuide(parameters.getPreviewSize(), mPortraitNaviEngine);
                }
            }
        }
    }

    protected void hideVoiceGuide() {
        mViewFinder.hideVoiceGuide();
    }

    /**
     * These getters can return null: the state machine, viewfinder and parameter manager after
     * onDestroy, and the retouching handler after onPause.
     */
    public StateMachineController getStateMachine() { return mStateMachine; }
    public ParameterManager getParameterManager() { return mParameterManager; }
    public ShutterToneGenerator getShutterToneGenerator() { return mShutterToneGenerator; }
    public SelfPortraitWindow getViewFinder() { return mViewFinder; }
    public RetouchingEngineHandler getRetouchingEngineHandler() { return mRetouchingEngineHandler; }
}
