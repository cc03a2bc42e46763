/*
 * Drives the self-portrait camera as a state machine. sendEvent, synchronized on the controller,
 * forwards each event to the current State, whose handler works the camera device handler,
 * retouching engine or view finder and may call changeTo to install a new state and notify
 * listeners. A state's constructor runs before it becomes current and holds its entry work, so
 * handlers must order helper calls and changeTo with care. A capture goes standby, auto focus,
 * capture, store, then standby or the REVIEW_WINDOW dialog. Preview frames loop between camera and
 * retouching engine under a static lock. The setters must run before events that use them arrive.
 */
package com.velnenor.android.addoncamera.selfportrait.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.draratro.nui.portraitnavi.PortraitNaviEngine;
import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.capturefeedbackanimation.FeedbackFactory;
import com.sonyericsson.cameracommon.contentsview.ContentsViewController;
import com.sonyericsson.cameracommon.contentsview.ThumbnailUtil;
import com.sonyericsson.cameracommon.mediasaving.CameraStorageManager;
import com.sonyericsson.cameracommon.mediasaving.SavingTaskManager;
import com.sonyericsson.cameracommon.mediasaving.TakenStatus;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.viewfinder.LayoutDependencyResolver;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.AutoReview;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfTimer;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngineHandler;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;
import com.velnenor.android.addoncamera.selfportrait.retouching.picture.PictureRetoucher;
import com.velnenor.android.addoncamera.selfportrait.util.LocalEasyTrackerUtil;
import com.velnenor.android.addoncamera.selfportrait.util.PositionConverter;
import com.velnenor.android.addoncamera.selfportrait.view.SelfPortraitWindow;
import com.velnenor.android.addoncamera.selfportrait.view.SelfPortraitWindow.UiComponentKind;
import com.velnenor.android.addoncamera.selfportrait.view.SelfPortraitWindow.ViewUpdateEvent;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SelfPortraitのViewとCameraDeviceの間に位置する、メッセージ交換Controllerとなる中心的なクラス。CaptureStateとその遷移が定義されている。
 * StaticEventとTransmitterEventの2系統が存在し、前者は状態遷移を伴わないイベントを暗黙的に同期をとって処理するために利用する。
 * それ以外の状態遷移を伴うイベントは、CaptureStateのhandler内にて遷移処理まで直接実行すること。
 */
public class StateMachineController implements SavingTaskManager.StoreDataCallback,
CameraStorageManager.StorageListener {

    private static final String TAG = StateMachineController.class.getSimpleName();
    /**
     * Milliseconds StateResume waits for the view finder before NotifyResumeTimeoutTask sends
     * EVENT_RESUME_TIMEOUT. Handler.postDelayed takes milliseconds, so this is five seconds.
     */
    private static final int RESUME_TIMEOUT = 5000;
    /**
     * Bit mask of the faces to retouch, as getFaceIndexes reads it: bit 0 is face index 0 and bit
     * 1 is face index 1, so 0x03 means both faces. It is static, so every controller instance
     * shares one selection and it outlives any single instance.
     */
    private static int mFacesSelected = 0x03;

    /**
     * State Registry
     *
     */
    public enum CaptureState {
        /**
         * None state.
         */
        STATE_NONE(false, false, false),
        /**
         * Initialize state.
         */
        STATE_INITIALIZE(false, false, false),
        /**
         * Resume state.
         */
        STATE_RESUME(false, false, false),
        /**
         * Self portrait standby state.
         */
        STATE_PHOTO_STANDBY(true, true, true),
        /**
         * Self portrait photo zooming state.
         */
        STATE_PHOTO_ZOOMING(false, true, false),
        /**
         * Self portrait photo zooming in touch state.
         */
        STATE_PHOTO_ZOOMING_IN_TOUCH(false, true, false),
        /**
         * Self portrait photo standby dialog state.
         */
        STATE_PHOTO_STANDBY_DIALOG(true, true, false),
        /**
         * Self portrait photo auto focus search state.
         */
        STATE_PHOTO_AF_SEARCH(false, false, false),
        /**
         * Self portrait photo auto focus search in touch state.
         */
        STATE_PHOTO_AF_SEARCH_IN_TOUCH(false, false, false),
        /**
         * Self portrait photo auto focus done state.
         */
        STATE_PHOTO_AF_DONE(false, false, false),
        /**
         * Self portrait photo auto focus done in touch state.
         */
        STATE_PHOTO_AF_DONE_IN_TOUCH(false, false, false),
        /**
         * Self portrait photo wait for af done state.
         */
        STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE(false, false, false),
        /**
         * Self portrait photo capture state.
         */
        STATE_PHOTO_CAPTURE(false, false, false),
        /**
         * Self portrait photo storing state.
         */
        STATE_PHOTO_STORE(false, false, false),
        /**
         * Pause state.
         */
        STATE_PAUSE(false, true, false),
        /**
         * Warning state.
         */
        STATE_WARNING(true, true, true),
        /**
         * Finalize state.
         */
        STATE_FINALIZE(false, false, false),
        /**
         * Camera is released, waiting for the view finder to be prepared again.
         */
        STATE_INTERMEDIATE(true, true, false);


        /**
         * The controller's can... methods read these flags through getCaptureState, so they
         * describe whichever state is current. For example, STATE_PHOTO_STANDBY and STATE_WARNING
         * set all three. STATE_PHOTO_STANDBY_DIALOG and STATE_INTERMEDIATE allow lazy tasks and
         * finishing but not switching facing. STATE_PHOTO_ZOOMING and STATE_PAUSE allow only
         * finishing, and STATE_PHOTO_CAPTURE allows none.
         */
        final boolean mCanHandleAsynchronizedTask;
        final boolean mCanApplicationBeFinished;
        final boolean mCanSwitchCameraFacing;

        CaptureState(final boolean canHandleLazyInitializationTask,
                final boolean canBeFinished, final boolean canSwitchCameraFacing) {
            this.mCanHandleAsynchronizedTask = canHandleLazyInitializationTask;
            this.mCanApplicationBeFinished = canBeFinished;
            this.mCanSwitchCameraFacing = canSwitchCameraFacing;
        }

        /**
         * Judge whether the state can handle Asynchronized task or not.
         *
         * @return true, if current state can handle Asynchronized task.
         */
        public boolean canHandleAsynchronizedTask() {
            return this.mCanHandleAsynchronizedTask;
        }

        /**
         * Judge whether the state can finish application or not.
         *
         * @return true, if current state can finish application.
         */
        public boolean canApplicationBeFinished() {
            return this.mCanApplicationBeFinished;
        }

        /**
         * Judge whether the USER can switch camera facing by displayed UI or
         * not.
         *
         * @return true, if application can switch camera.
         */
        public boolean canSwitchCameraFacing() {
            return this.mCanSwitchCameraFacing;
        }
    }

    /**
     * Static event registry.
     */
    public enum StaticEvent {
        /**
         * Contents view is initialized.
         */
        EVENT_ON_CONTENTS_VIEW_INITIALIZED,
        /**
         * Head up display is initialized.
         */
        EVENT_ON_HEAD_UP_DISPLAY_INITIALIZED,

        /**
         * Lazy initialization task runs perform.
         */
        EVENT_ON_LAZY_INITIALIZATION_TASK_RUN
    }

    /**
     * Dynamic event registry.
     */
    public enum TransmitterEvent {
        /**
         * Initialize.
         */
        EVENT_INITIALIZE,
        /**
         * Resume.
         */
        EVENT_RESUME,
        /**
         * Resume timeout.
         */
        EVENT_RESUME_TIMEOUT,
        /**
         * Pause.
         */
        EVENT_PAUSE,
        /**
         * Finalize.
         */
        EVENT_FINALIZE,
        /**
         * Abort.
         */
        EVENT_ABORT,
        /**
         * Evf is prepared without resizing.
         */
        EVENT_ON_EVF_PREPARED_WITHOUT_RESIZE,
        /**
         * Evf is prepared.
         */
        EVENT_ON_EVF_PREPARED,
        /**
         * Evf preparation failed.
         */
        EVENT_ON_EVF_PREPARATION_FAILED,
        /**
         * On auto focus done.
         */
        EVENT_ON_AUTO_FOCUS_DONE,
        /**
         * On shutter done.
         */
        EVENT_ON_SHUTTER_DONE,
        /**
         * On take picture done.
         */
        EVENT_ON_TAKE_PICTURE_DONE,
        /**
         * On device error.
         */
        EVENT_ON_DEVICE_ERROR,
        /**
         * On preview frame updated.
         */
        EVENT_ON_PREVIEW_FRAME_UPDATED,
        /**
         * On preview frame.
         */
        EVENT_ON_PREVIEW_FRAME,
        /**
         * Self timer start.
         */
        EVENT_SELFTIMER_START,
        /**
         * Self timer countdown.
         */
        EVENT_SELFTIMER_COUNTDOWN,
        /**
         * Self timer cancel.
         */
        EVENT_SELFTIMER_CANCEL,
        /**
         * Self timer finish.
         */
        EVENT_SELFTIMER_FINISH,
        /**
         * Self timer capture (captured by timer).
         */
        EVENT_SELFTIMER_CAPTURE,

        /**
         * On store requested.
         */
        EVENT_ON_STORE_REQUESTED,
        /**
         * On store completed.
         */
        EVENT_ON_STORE_COMPLETED,
        /**
         * Storage error.
         */
        EVENT_STORAGE_ERROR,
        /**
         * Storage mounted.
         */
        EVENT_STORAGE_MOUNTED,
        /**
         * Key focus down.
         */
        EVENT_KEY_FOCUS_DOWN,
        /**
         * Key focus up.
         */
        EVENT_KEY_FOCUS_UP,
        /**
         * Key capture down.
         */
        EVENT_KEY_CAPTURE_DOWN,
        /**
         * Key capture up.
         */
        EVENT_KEY_CAPTURE_UP,
        /**
         * Key zoom in down.
         */
        EVENT_KEY_ZOOM_IN_DOWN,
        /**
         * Key zoom out down.
         */
        EVENT_KEY_ZOOM_OUT_DOWN,
        /**
         * Key zoom up.
         */
        EVENT_KEY_ZOOM_UP,
        /**
         * Prepare touch zoom.
         */
        EVENT_PREPARE_TOUCH_ZOOM,
        /**
         * Start touch zoom in.
         */
        EVENT_START_TOUCH_ZOOM_IN,
        /**
         * Start touch zoom out.
         */
        EVENT_START_TOUCH_ZOOM_OUT,
        /**
         * Stop touch zoom.
         */
        EVENT_STOP_TOUCH_ZOOM,
        /**
         * Cancel touch zoom.
         */
        EVENT_CANCEL_TOUCH_ZOOM,
        /**
         * Key menu.
         */
        EVENT_KEY_MENU,
        /**
         * Key back.
         */
        EVENT_KEY_BACK,
        /**
         * Capture button touch.
         */
        EVENT_CAPTURE_BUTTON_TOUCH,
        /**
         * Capture button release.
         */
        EVENT_CAPTURE_BUTTON_RELEASE,
        /**
         * Capture button cancel.
         */
        EVENT_CAPTURE_BUTTON_CANCEL,
        /**
         * Set Focus position.
         */
        EVENT_SET_FOCUS_POSITION,
        /**
         * Change Selected face.
         */
        EVENT_CHANGE_SELECTED_FACE,
        /**
         * Screen clear.
         */
        EVENT_SCREEN_CLEAR,
        /**
         * Retouching mode is changed to new mode.
         */
        EVENT_ON_RETOUCHING_MODE_CHANGED,

        /**
         * Comparing with the unretouched preview is toggled.
         */
        EVENT_ON_RETOUCHING_EFFECT_COMPARING,

        /**
         * Request setup head up display.
         */
        EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY,
        /**
         * Dialog opened.
         */
        EVENT_DIALOG_OPENED,
        /**
         * Dialog closed.
         */
        EVENT_DIALOG_CLOSED,
        /**
         * Face detected.
         */
        EVENT_ON_FACE_DETECTED,
        /**
         * Sensor orientation is changed.
         */
        EVENT_ON_ORIENTATION_CHANGED;
    }

    /**
     * On state changed listener.
     */
    public interface OnStateChangedListener {
        /**
         * Called after state machine changed state.
         *
         * @param state
         *            new state.
         * @param objects
         *            object arguments.
         */
        public void onStateChanged(CaptureState state, Object... objects);
    }

    /**
     * Source of a capture touch event.
     */
    public enum TouchEventSource {
        UNKNOWN,
        CAPTURE_AREA,
        FACE,
        PHOTO_BUTTON,
        /**
         * Only the capture-release handlers of the two in-touch focus states look at the source.
         * They log VOICE_GUIDE_OK as a voice-guide capture and every other source as a button
         * capture.
         */
        VOICE_GUIDE_OK
    }

    /**
     * Device error codes.
     */
    public enum ErrorCode {
        ERROR_ON_START_PREVIEW
    }

    /**
     * Created in the field initializer without a looper, so it posts to the looper of the thread
     * that constructs the controller. The resume timeout, the head-up display retries and the
     * posted storage errors all run there, after the calling code has returned.
     */
    private Handler mHandler = new Handler();

    /** State objects. */
    private SelfPortraitWindow mViewFinder;
    private SelfPortraitActivity mActivity;
    private CameraDeviceHandler mCameraDeviceHandler;
    /**
     * Static, so every controller instance shares one lock. Start, resume, pause, stop, the
     * per-frame effect work and getAngle all take it, so the preview flag and the buffer switch in
     * requestEffectOnFrame are not interleaved with a start or stop.
     */
    private static final Object sPreviewStartStopLock = new Object();

    /** Shooting handlers. */
    private TakenStatus mLastTakenStatus = null;
    /**
     * Created by startup and set to null by StatePause. StatePhotoCapture's constructor calls
     * reset on it, so a capture state may only be entered after startup has run since the last
     * pause.
     */
    private ShootingHandler mShootingHandler = null;
    /**
     * Delivered through EVENT_ON_CONTENTS_VIEW_INITIALIZED. doStoreComplete skips the contents
     * view update while it is still null.
     */
    private ContentsViewController mContentsViewController = null;

    /**
     * for {@link Selftimer}
     */
    private Selftimer mSelftimer;
    private ExecutorService mExecService = Executors.newSingleThreadExecutor();
    /**
     * True from startEffectPreview or resumeEffectPreview until pauseEffectPreview or
     * stopEffectPreview. requestEffectOnFrame hands buffers back to the camera only while it is
     * true, and startLiveBeautyViewFinder returns at once when it is already set.
     */
    private boolean mIsPreviewRequestedToStart = false;
    /**
     * Last result stored by onFaceDetected; getFaceIndexes uses its list size to decide how many
     * faces can be selected.
     */
    private FaceDetectUtil.FaceDetectionResult mFaceData;
    private RetouchingEngineHandler mRetouchingEngineHandler;

    /** Latest state. */
    private State mCurrentState = new StateNone();

    /** Listener holder. */
    private Set<OnStateChangedListener> mOnStateChangedListenerSet =
            new CopyOnWriteArraySet<OnStateChangedListener>();


    /**
     * Receives preview frames in onPreviewFrameUpdated only while the view finder reports its
     * voice guide dialog open. While it is null, frames go only to the effect path.
     */
    private PortraitNaviEngine mVoiceGuideEngine;

    /**
     * Prepare controller with the current self timer settings.
     *
     * @param parameterManager
     *            parameter manager
     */
    public void prepareController(final ParameterManager parameterManager) {
        // Copies the stored self-timer time and sound type into the Selftimer that the constructor
        // created, so this can be called at any point after construction.
        final SelfTimer selfTimer = parameterManager
                .getSelfTimer();
        this.mSelftimer.update(selfTimer.getTime(),
                selfTimer.getSoundType());
    }

    /**
     * Set view finder.
     *
     * @param viewFinder
     *            The view finder.
     */
    public void setViewFinder(final SelfPortraitWindow viewFinder) {
        this.mViewFinder = viewFinder;
    }

    /**
     * Set camera device handler.
     *
     * @param cameraDevice
     *            The camera device.
     */
    public void setCameraDeviceHandler(final CameraDeviceHandler cameraDevice) {
        this.mCameraDeviceHandler = cameraDevice;
    }

    /**
     * Return whether current state can handle lazy initialization
     * task.
     *
     * @return true, if current state can handle lazy initialization task
     */
    public boolean canCurrentStateHandleAsynchronizedTask() {
        // These three queries read flags of the CaptureState from getCaptureState. That call takes
        // the controller lock only while it reads, so the answer reflects the state at that moment
        // and can change before the caller acts on it.
        return getCaptureState().canHandleAsynchronizedTask();
    }

    /**
     * Return whether current state can finish application.
     *
     * @return true, if current state can finish application.
     */
    public boolean canApplicationBeFinished() {
        return getCaptureState().canApplicationBeFinished();
    }

    public boolean canCurrentStateSwitchCameraFacing() {
        return getCaptureState().canSwitchCameraFacing();
    }

    /**
     * Return the current state.
     *
     * @return current state.
     */
    public synchronized CaptureState getCaptureState() {
        return mCurrentState.getCaptureState();
    }

    /**
     * Set on state changed listener.
     *
     * @param listener
     *            the OnStateChangedListener.
     */
    public void addOnStateChangedListener(final OnStateChangedListener listener) {
        // The CopyOnWriteArraySet lets listeners be added or removed while changeTo iterates over
        // them. Adding the same listener twice keeps a single entry, so it is notified once.
        this.mOnStateChangedListenerSet.add(listener);
    }

    /**
     * Remove on state changed listener.
     *
     * @param listener
     *            the OnStateChangedListener.
     */
    public void removeOnStateChangedListener(final OnStateChangedListener listener) {
        this.mOnStateChangedListenerSet.remove(listener);
    }

    /**
     * Constructor.
     *
     * @param baseActivity
     *            The SelfPortraitActivity.
     */
    public StateMachineController(final BaseExtendedActivity baseActivity) {
        // The cast needs a SelfPortraitActivity; any other BaseExtendedActivity throws
        // ClassCastException here.
        this.mActivity = (SelfPortraitActivity)baseActivity;
        // The Selftimer is built with this controller, and prepareController loads its time and
        // sound later.
        this.mSelftimer = new Selftimer(this.mActivity, this);
    }

    /**
     * Send static event to handle. Usually, the event does not cause state
     * transition.If no handler is implemented for the event in the state
     * classes, nothing is done.
     *
     * @param event
     *            static event
     * @param objects
     *            submitted object
     */
    public synchronized void sendStaticEvent(final StaticEvent event,
            final Object... objects) {
        // Static events are handled directly under the controller lock and never reach the State
        // objects, so none of them changes the state.
        switch (event) {
        case EVENT_ON_CONTENTS_VIEW_INITIALIZED:
            // Only objects[0] is read, and it must be a ContentsViewController.
            this.mContentsViewController = (ContentsViewController) objects[0];
            break;
        case EVENT_ON_HEAD_UP_DISPLAY_INITIALIZED:
            // Updates the remaining-storage indicator and asks the storage manager to notify
            // through the UI. A low value also posts EVENT_STORAGE_ERROR.
            calculateRemainStorage(true, true);
            break;
        case EVENT_ON_LAZY_INITIALIZATION_TASK_RUN:
            this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_LAZY_INITIALIZATION_TASK_RUN);
            break;
        default:
            break;
        }
    }

    /**
     * Send dynamic event to current state.
     *
     * @param event
     *            dynamic event
     * @param objects
     *            submitted object
     */
    public synchronized void sendEvent(final TransmitterEvent event,
            final Object... objects) {
        // Each case calls the matching handler of the current state. Every State handler is an
        // empty default, so a state drops any event it does not override.
        // EVENT_ON_EVF_PREPARED_WITHOUT_RESIZE has no case and falls to default. Handlers run
        // under the controller lock and may call sendEvent again on the same thread, which Java's
        // reentrant monitors allow. Because a handler can replace mCurrentState, a nested event
        // reaches the new state.
        switch (event) {
        case EVENT_INITIALIZE:
            this.mCurrentState.handleInitialize(objects);
            break;
        case EVENT_ABORT:
            this.mCurrentState.handleAbort(objects);
            break;
        case EVENT_RESUME:
            this.mCurrentState.handleResume(objects);
            break;
        case EVENT_RESUME_TIMEOUT:
            this.mCurrentState.handleResumeTimeout(objects);
            break;
        case EVENT_PAUSE:
            this.mCurrentState.handlePause(objects);
            break;
        case EVENT_FINALIZE:
            this.mCurrentState.handleFinalize(objects);
            break;

        case EVENT_ON_EVF_PREPARED:
            this.mCurrentState.handleOnEvfPrepared(objects);
            break;
        case EVENT_ON_EVF_PREPARATION_FAILED:
            this.mCurrentState.handleOnEvfPreparationFailed(objects);
            break;
        case EVENT_ON_AUTO_FOCUS_DONE:
            this.mCurrentState.handleOnAutoFocusDone(objects);
            break;
        case EVENT_ON_SHUTTER_DONE:
            this.mCurrentState.handleOnShutterDone(objects);
            break;
        case EVENT_ON_TAKE_PICTURE_DONE:
            this.mCurrentState.handleOnTakePictureDone(objects);
            break;
        case EVENT_ON_STORE_REQUESTED:
            this.mCurrentState.handleOnStoreRequested(objects);
            break;

        case EVENT_ON_STORE_COMPLETED:
            this.mCurrentState.handleOnStoreCompleted(objects);
            break;

        case EVENT_KEY_FOCUS_DOWN:
            this.mCurrentState.handleKeyFocusDown(objects);
            break;
        case EVENT_KEY_FOCUS_UP:
            this.mCurrentState.handleKeyFocusUp(objects);
            break;
        case EVENT_KEY_CAPTURE_DOWN:
            this.mCurrentState.handleKeyCaptureDown(objects);
            break;
        case EVENT_KEY_CAPTURE_UP:
            this.mCurrentState.handleKeyCaptureUp(objects);
            break;

        case EVENT_PREPARE_TOUCH_ZOOM:
            this.mCurrentState.handlePrepareTouchZoom(objects);
            break;
        case EVENT_START_TOUCH_ZOOM_IN:
            this.mCurrentState.handleStartTouchZoomIn(objects);
            break;
        case EVENT_START_TOUCH_ZOOM_OUT:
            this.mCurrentState.handleStartTouchZoomOut(objects);
            break;
        case EVENT_STOP_TOUCH_ZOOM:
            this.mCurrentState.handleStopTouchZoom(objects);
            break;
        case EVENT_CANCEL_TOUCH_ZOOM:
            this.mCurrentState.handleCancelTouchZoom(objects);
            break;

        case EVENT_KEY_ZOOM_IN_DOWN:
            this.mCurrentState.handleKeyZoomInDown(objects);
            break;
        case EVENT_KEY_ZOOM_OUT_DOWN:
            this.mCurrentState.handleKeyZoomOutDown(objects);
            break;
        case EVENT_KEY_ZOOM_UP:
            this.mCurrentState.handleKeyZoomUp(objects);
            break;

        case EVENT_KEY_MENU:
            this.mCurrentState.handleKeyMenu(objects);
            break;
        case EVENT_KEY_BACK:
            this.mCurrentState.handleKeyBack(objects);
            break;

        case EVENT_CAPTURE_BUTTON_TOUCH:
            this.mCurrentState.handleCaptureButtonTouch(objects);
            break;
        case EVENT_CAPTURE_BUTTON_RELEASE:
            this.mCurrentState.handleCaptureButtonRelease(objects);
            break;
        case EVENT_CAPTURE_BUTTON_CANCEL:
            this.mCurrentState.handleCaptureButtonCancel(objects);
            break;

        case EVENT_SCREEN_CLEAR:
            this.mCurrentState.handleScreenClear(objects);
            break;

        case EVENT_DIALOG_OPENED:
            this.mCurrentState.handleDialogOpened(objects);
            break;
        case EVENT_DIALOG_CLOSED:
            this.mCurrentState.handleDialogClosed(objects);
            break;

        case EVENT_STORAGE_ERROR:
            this.mCurrentState.handleStorageError(objects);
            break;
        case EVENT_STORAGE_MOUNTED:
            this.mCurrentState.handleStorageMounted(objects);
            break;
        case EVENT_SET_FOCUS_POSITION:
            this.mCurrentState.handleSetFocusPosition(objects);
            break;
        case EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY:
            this.mCurrentState.handleRequestSetupHeadUpDisplay(objects);
            break;

        case EVENT_CHANGE_SELECTED_FACE:
            this.mCurrentState.handleChangeSelectedFace(objects);
            break;
        case EVENT_ON_FACE_DETECTED:
            this.mCurrentState.handleOnFaceDetected(objects);
            break;
        case EVENT_ON_ORIENTATION_CHANGED:
            this.mCurrentState.handleOnOrientationChanged(objects);
            break;
        case EVENT_SELFTIMER_START:
            this.mCurrentState.handleSelfTimerStart(objects);
            break;
        case EVENT_SELFTIMER_COUNTDOWN:
            this.mCurrentState.handleSelfTimerCountdown(objects);
            break;
        case EVENT_SELFTIMER_CANCEL:
            this.mCurrentState.handleSelfTimerCancel(objects);
            break;
        case EVENT_SELFTIMER_FINISH:
            this.mCurrentState.handleSelfTimerFinish(objects);
            break;
        case EVENT_SELFTIMER_CAPTURE:
            this.mCurrentState.handleSelfTimerCapture(objects);
            break;
        case EVENT_ON_PREVIEW_FRAME_UPDATED:
            this.mCurrentState.handleOnPreviewFrameUpdated(objects);
            break;
        case EVENT_ON_PREVIEW_FRAME:
            this.mCurrentState.handleOnPreviewFrame(objects);
            break;
        case EVENT_ON_RETOUCHING_MODE_CHANGED:
            this.mCurrentState.handleOnRetouchingModeChanged(objects);
            break;
        case EVENT_ON_RETOUCHING_EFFECT_COMPARING:
            this.mCurrentState.handleOnRetouchingEffectComparing(objects);
            break;
        default:
            break;
        }
    }

    /**
     * Return the current stored parameters.
     *
     * @param requestFetch
     *            if it is true, try update cache before return parameters.
     * @return camera parameter.
     */
    public Camera.Parameters getCurrentCameraParameters(boolean requestFetch) {
        // With requestFetch the handler's cache is refreshed first; doStopZoom relies on this to
        // read the zoom after a stop. Otherwise the last cached parameters come back as they are.
        if (requestFetch) {
            this.mCameraDeviceHandler.requestCacheParameters();
        }

        return this.mCameraDeviceHandler.getLatestCachedParameters();
    }
    /**
     * Startup first time and start preview.
     * @param surfaceHolder
     */
    private void startup(final SurfaceHolder surfaceHolder) {
        // When an immediate release has been requested, the camera is never started, and the
        // controller ends in StateWarning behind an uncancelable dialog.
        if (this.mCameraDeviceHandler.isImmediateReleaseRequested()) {
            moveToCameraNotAvailable();
            return;
        }

        // Waits for the device. On failure it asks the activity to prepare the handler once more
        // and waits again, and it gives up only after the second wait fails.
        if (!this.mCameraDeviceHandler.waitForCameraInitialization()) {
            this.mActivity.prepareCameraDeviceHandler(this.mActivity);
            if (!this.mCameraDeviceHandler.waitForCameraInitialization()) {
                moveToCameraNotAvailable();
                return;
            }
        }

        Rect previewRect = this.mCameraDeviceHandler.getPreviewRect();
        // A zero-area preview rect, such as 0 x 720, leaves no usable size. That path shows the
        // exit dialog and moves to StateWarning instead of starting the preview.
        if (previewRect.width() * previewRect.height() == 0) {
            showCameraNotAvailableError();
            changeTo(new StateWarning());
            return;
        }

        // A fresh ShootingHandler for this camera session. It must exist before StatePhotoCapture
        // can be entered, because that state's constructor resets it.
        this.mShootingHandler = new ShootingHandler();

        // Starts the retouching engine and the effect preview before the coordinate setup below.
        // It returns early when a preview is already requested.
        startLiveBeautyViewFinder(surfaceHolder);

        // The surface rect comes from the preview aspect ratio. For 1280 x 720 that is 1280f /
        // 720, about 1.78; the float cast keeps integer division from truncating it to 1.
        Rect surfaceRect = LayoutDependencyResolver.getSurfaceRect(this.mActivity, (float)previewRect.width() / previewRect.height());


        // The converter is initialized with whether the device id equals CAMERA_FACING_FRONT, the
        // display orientation and both rects, and is then given the surface and preview sizes.
        PositionConverter.getInstance().init(this.mCameraDeviceHandler.getCameraDeviceId() == Camera.CameraInfo.CAMERA_FACING_FRONT,
                this.mCameraDeviceHandler.getDisplayOrientation(), surfaceRect, previewRect);
        PositionConverter.getInstance().setSurfaceSize(surfaceRect.width(), surfaceRect.height());
        PositionConverter.getInstance().setPreviewSize(previewRect.width(), previewRect.height());

        // Lazy initialization is requested just before standby, which is one of the capture states
        // that accept asynchronous tasks.
        this.mActivity.requestPostLazyInitializationTaskExecute();

        // Standby is entered last, so its constructor's storage check and orientation event run
        // with the preview already requested.
        changeTo(new StatePhotoStandby(true));
    }

    /**
     * Start Live Beauty.
     * @param surfaceHolder
     */
    private synchronized void startLiveBeautyViewFinder(final SurfaceHolder surfaceHolder) {
        // Guards against a second start, for example when the EVF is prepared again while standby
        // or a dialog is showing. Pause or stop clears the flag so the next call goes through.
        if (this.mIsPreviewRequestedToStart) {
            CameraLogger.d(TAG, "Live Beauty Preview has already been started.");
            return;
        }

        Rect previewSize = this.mCameraDeviceHandler.getPreviewRect();
        Rect pictureSize = this.mCameraDeviceHandler.getPictureRect();

        // Only the front camera's output is mirrored.
        boolean isNeedMirror = true;
        if (this.mCameraDeviceHandler.getCameraDeviceId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            isNeedMirror = false;
        }

        // An engine that is already prepared only receives the new sizes, surface and mirror flag.
        // Otherwise it is prepared with a retouching mode callback.
        if (this.mRetouchingEngineHandler.isPrepared()) {
            this.mRetouchingEngineHandler.update(previewSize, pictureSize, surfaceHolder, isNeedMirror);
        } else {
            this.mRetouchingEngineHandler.prepareStartLiveBeautyViewFinder(previewSize, pictureSize, surfaceHolder, isNeedMirror,
                    new RetouchingModeChangedCallback());
        }

        // Starting the effect preview sets the flag that the guard above checks.
        startEffectPreview();
    }

    /**
     * Change state to new state.
     *
     * @param next
     *            new state.
     * @param objects
     *            submitted object.
     */
    @SuppressWarnings("unused")
    private synchronized void changeTo(final State next,
            final Object... objects) {
        // The new state's constructor has already run, so its entry work happened while the old
        // state was still current. Listeners are called under the controller lock with the new
        // CaptureState and the same objects. A listener that calls sendEvent on this thread
        // reaches the new state.
        this.mCurrentState = next;
        for (OnStateChangedListener listener : this.mOnStateChangedListenerSet) {
            listener.onStateChanged(this.mCurrentState.getCaptureState(), objects);
        }
     }

    /**
     * Request change selected face.
     *
     * @param point
     */
    private void doChangeSelectedFace(Point point) {
        // Tells the view to release any focus position except on faces and to restart face
        // detection. The point argument is not forwarded.
        this.mViewFinder.sendViewUpdateEvent(
                ViewUpdateEvent.EVENT_ON_FOCUS_POSITION_RELEASED_EXCEPT_FACE);
        this.mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_FACE_DETECTION_STARTED);
    }

    /**
     * Start auto focus command.
     */
    private boolean startAutoFocus() {
        boolean isAutoFocusStarted = false;

        // Because && binds tighter than ||, the test reads: no activity, or storage ready and a
        // saving queue that can take a task. If storage is not ready or the queue is full, no
        // focus starts, and false keeps the caller in standby.
        if (this.mActivity == null
                || this.mActivity.getStorageManager().isReady()
                && this.mActivity.getSavingTaskManager().canPushStoreTask()) {
            this.mCameraDeviceHandler.autoFocus();
            isAutoFocusStarted = true;
        }

        return isAutoFocusStarted;
    }

    /**
     * Cancel auto focus command.
     *
     * @param needRestoreFocusMode
     *            True if restoring activity is needed.
     * @param needPreviewRestart
     *            True if restarting preview is needed.
     */
    private void cancelAutoFocus(final boolean needRestoreFocusMode,
            final boolean needPreviewRestart) {
        // Pause paths and the StatePhotoStore constructor pass true to put the focus mode back
        // before leaving. User cancels pass false and only stop the focus run.
        if (needRestoreFocusMode) {
            this.mCameraDeviceHandler.resetFocusMode();
        }

        this.mCameraDeviceHandler.cancelAutoFocus();
    }

    /**
     * Start still capture.
     */
    private void doCapture() {
        // The status is kept in mLastTakenStatus. It is null when the picture rect is unknown, and
        // then no picture is requested.
        this.mLastTakenStatus = createCurrentTakenStatus();

        if (this.mLastTakenStatus != null) {
            // The status is applied to the cached parameters first. The effect preview is paused
            // before takePicture so that preview callbacks and retouching stop during the still
            // shot. resumeEffectPreview restarts them after storing, or when a REVIEW_WINDOW
            // dialog closes.
            Camera.Parameters parameters = this.mCameraDeviceHandler.getLatestCachedParameters();
            this.mCameraDeviceHandler.applyTakenStatus(this.mLastTakenStatus, parameters);
            pauseEffectPreview();
            this.mCameraDeviceHandler.takePicture(this.mLastTakenStatus);
        }
    }

    /**
     * Judge whether option menu is available or not in current state.
     *
     * @return true, if option menu is available.
     */
    public synchronized boolean isMenuAvailable() {
        return this.mCurrentState.isMenuAvailable();
    }

    /**
     * Calculate shooting orientation.
     */
    private int getOrientation() {
        // Sensor degrees are normalized first. Front camera: (orientation + 360 - sensor) % 360,
        // so 270 and 90 give 180, and the + 360 keeps the result non-negative. Back camera:
        // (orientation + sensor) % 360, so 90 and 90 give 180. Without camera info the result is
        // 0.
        int sensorOrientation = this.mActivity.getSensorOrientationDegree();
        sensorOrientation = CameraDeviceHandler.getNormalizedRotation(sensorOrientation);

        Camera.CameraInfo cameraInfo = this.mCameraDeviceHandler.getCameraInfo();

        if (cameraInfo == null) {
            return 0;
        } else {
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return (cameraInfo.orientation + 360 - sensorOrientation) % 360;
            } else {
                return (cameraInfo.orientation + sensorOrientation) % 360;
            }
        }
    }

    /**
     * Create current taken status.
     *
     * @return TakenStatus, or null if the picture size is unknown.
     */
    private TakenStatus createCurrentTakenStatus() {
        // Builds a JPEG status from the current time, orientation, location and picture size. The
        // store callback is a weak reference to this controller, so the status does not keep the
        // controller reachable.
        long dateTaken = System.currentTimeMillis();
        int orientation = getOrientation();
        Location location = this.mActivity.getGeoTagManager().getCurrentLocation();
        Rect pictureSize = this.mCameraDeviceHandler.getPictureRect();
        String mimeType = "image/jpeg";
        String suffix = ".JPG";
        String title = null;
        long duration = 0;
        long expected_file_size = 0;
        boolean isBurst = false;
        WeakReference<SavingTaskManager.StoreDataCallback> callback =
                new WeakReference<SavingTaskManager.StoreDataCallback>(this);

        TakenStatus takenStatus = null;

            // Without a picture rect no status is made, and null is returned.
            if (pictureSize != null) {
                takenStatus = new TakenStatus(
                        dateTaken, orientation, location, pictureSize.width(), pictureSize.height(),
                        mimeType, suffix, title, duration, expected_file_size, isBurst,
                        callback, 0);
            }

        return takenStatus;
    }

    /**
     * Called when auto focus is done.
     *
     * @param isSuccess
     *            True if auto-focus is succeeded.
     */
    public void onAutoFocusDone(final boolean isSuccess) {
        // Goes through sendEvent so the current state decides what to do. The search states move
        // on to a done state, and standby cancels a result that arrives late.
        sendEvent(TransmitterEvent.EVENT_ON_AUTO_FOCUS_DONE, isSuccess);
    }

    /**
     * On request play auto focus success sound.
     *
     * @param isSuccess
     *            the auto focus is successed.
     */
    private void requestPlayAutoFocusSuccessSound(final boolean isSuccess) {
        // The sound needs a successful focus, the shutter sound switched on, and a device id other
        // than CAMERA_FACING_FRONT.
        if (isSuccess && !this.mCameraDeviceHandler.isShutterSoundOff()
                && this.mCameraDeviceHandler.getCameraDeviceId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.mActivity.getSoundPlayer().playAfSuccessSound();
        }
    }

    /**
     * Called when the shutter is done.
     *
     * @param status
     *            the taken status.
     */
    public void onShutterDone(TakenStatus status) {
        sendEvent(TransmitterEvent.EVENT_ON_SHUTTER_DONE, status);
    }

    /**
     * Called when the picture is taken.
     *
     * @param picture
     *            the jpeg data.
     * @param status
     *            the taken status.
     */
    public void onTakePictureDone(final byte[] picture, final TakenStatus status) {
        // The third object, false, is not read by StatePhotoCapture, which takes only the JPEG and
        // the status.
        sendEvent(TransmitterEvent.EVENT_ON_TAKE_PICTURE_DONE, picture, status, false);
    }

    /**
     * Request store picture.
     *
     * @param picture
     *            the jpeg data.
     * @param takenStatus
     *            the taken status.
     * @param uri
     *            the Uri passed to the saving task.
     */
    private synchronized void requestStorePicture(byte[] picture, TakenStatus takenStatus, Uri uri) {
        // Hands the retouched JPEG and its status to the saving manager. Completion comes back
        // through onStoreComplete, which this controller implements as StoreDataCallback.
        SavingTaskManager savingTaskManager = this.mActivity.getSavingTaskManager();
        savingTaskManager.storePicture(picture, takenStatus, false, uri, true);
    }

    /**
     * On store is completed.
     *
     * @param takenStatus
     *           the TakenStatus.
     * @param errorCode
     *           the store result.
     * @param path
     *           the store image path.
     * @param uri
     *           the store image Uri.
     */
    @Override
    public void onStoreComplete(TakenStatus takenStatus, int errorCode, String path, Uri uri){
        // ShootingHandler counts the completion before the event is sent, so StatePhotoStore
        // already sees the new count. After a pause mShootingHandler is null, and the completion
        // is dropped without an event.
        StoreCompleteResult storeCompleteResult = new StoreCompleteResult(
                takenStatus, errorCode, uri);

        if (this.mShootingHandler != null) {
            this.mShootingHandler.onStoreCompleted(storeCompleteResult);
            sendEvent(TransmitterEvent.EVENT_ON_STORE_COMPLETED, storeCompleteResult);
        }
    }

    /**
     * Do store complete.
     *
     * @param result
     *            the store result.
     */
    private void doStoreComplete(StoreCompleteResult result) {
        // A store result of 0 means success. A request id of -1, or a failed store, pauses and
        // reloads the contents view instead of adding one item. For example, id 5 with result 0
        // adds the Uri under 5.
        final int requestId = result.getTakenStatus().getRequestId();
        final boolean isStoreSucceeded = (result.getStoreResult() == 0);
        final Uri originalUri = result.getUri();
        final int thumbnailOrientation = result.getTakenStatus().orientation;

        // The activity and contents view are updated on the UI thread. The contents view reference
        // is read under the controller lock because sendStaticEvent sets it under that same lock.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StateMachineController.this.mActivity.onStoreComplete(isStoreSucceeded, originalUri,
                        "image/jpeg", thumbnailOrientation);
                synchronized (StateMachineController.this) {
                    if (StateMachineController.this.mContentsViewController != null) {
                        if (requestId != -1) {
                            if (isStoreSucceeded) {
                                StateMachineController.this.mContentsViewController.addContent(requestId, originalUri);
                            } else {
                                StateMachineController.this.mContentsViewController.pause();
                                StateMachineController.this.mContentsViewController.reload();
                            }
                        } else {
                            StateMachineController.this.mContentsViewController.pause();
                            StateMachineController.this.mContentsViewController.reload();
                        }
                    }
                }
            }
        });
    }

    /**
     * On new face data.
     *
     * @param faces
     */
    public void onFaceDetected(final FaceDetectUtil.FaceDetectionResult faces) {
        // Replaces the previous result; getFaceIndexes reads it the next time a face is toggled.
        mFaceData = faces;
    }

    public FaceDetectUtil.FaceDetectionResult getFaceData() {
        return mFaceData;
    }

    public void onFaceSelected(int faceId) {
        LocalEasyTrackerUtil.sendEventFaceSelection(faceId);

        // For faceId 1 the flag is 0x02. With both faces selected (0x03) the old bit is 0x02, so
        // the mask becomes 0x01 and the toast reports a removal. Toggling face 1 again turns 0x01
        // back into 0x03 and reports an addition. The engine receives the new index list right
        // after the toggle.
        int flag = 0x0001 << faceId;
        int faceFlag = mFacesSelected & flag;
        mFacesSelected ^= flag;
        mRetouchingEngineHandler.setRetouchingFaces(getFaceIndexes());

        int messageId =
                (faceFlag == 0x0001 || faceFlag == 0x0002)
                ? R.string.cam_toast_style_removed
                        : R.string.cam_toast_style_added;
        this.mActivity.getMessagePopup().showRotatableToastMessage(messageId, 0,
                RotatableToast.ToastPosition.BOTTOM);
    }

    private void resetFaces() {
        // Goes back to both faces, and the engine is told indexes 0 and 1 directly, whatever the
        // detected face count.
        mFacesSelected = 0x0003;

        this.mRetouchingEngineHandler.setRetouchingFaces(new int[]{0, 1});
    }

    private int[] getFaceIndexes() {
        // With no face data or an empty list, null is returned and the mask is left alone.
        if (mFaceData == null
        || mFaceData.extFaceList.size() == 0) {
            return null;
        }

        // With a single detected face only bit 0 counts. A mask of 0x02 then gives 0x00 and null,
        // while with two faces the same mask gives index 1.
        int faceBit = 0x03;
        if (mFaceData.extFaceList.size() == 1) {
            faceBit = 0x01;
        }

        switch (mFacesSelected & faceBit) {
        case 0x01:
            return new int[]{0};
        case 0x02:
            return new int[]{1};
        case 0x03:
            return new int[]{0, 1};
        case 0x00:
            return null;
        // Any other value resets the selection to both faces, and null is returned.
        default:
            CameraLogger.e(TAG, "getFaceIndexes(): Wrong face list, reset to default");
            mFacesSelected = 0x0003;
            break;
        }

        return null;
    }

    /**
     * Request zoom out.
     */
    private void doZoomOut() {
        // Zooming out targets step 0 and doZoomIn targets the maximum step, so each smooth zoom
        // runs toward the limit until doStopZoom halts it.
        this.mCameraDeviceHandler.startSmoothZoom(0);
    }

    /**
     * Request stop zoom.
     */
    private void doStopZoom() {
        // Stops first, then refreshes the parameters to read the settled zoom. The tracking action
        // depends on the state that is still current, so callers must call this before changeTo.
        this.mCameraDeviceHandler.stopSmoothZoom();

        int zoomValue = getCurrentCameraParameters(true).getZoom();
        if (this.mCurrentState instanceof StatePhotoZooming) {
            LocalEasyTrackerUtil.sendEventZoom(Event.ZoomActions.KEY, zoomValue);
        } else if (this.mCurrentState instanceof StatePhotoZoomingInTouch) {
            LocalEasyTrackerUtil.sendEventZoom(Event.ZoomActions.PINCH, zoomValue);
        }
    }

    /**
     * On zoom changed.
     *
     * @param num
     *            the current zoom step.
     * @param isStop
     *            there is not on going zoom.
     */
    public void onZoomChange(int num, boolean isStop, Camera camera) {
        // Forwards the step boxed as an Integer; isStop and the camera are not passed on.
        this.mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_ZOOM_CHANGED, Integer.valueOf(num));
    }

    /**
     * Request zoom in operation.
     */
    private void doZoomIn() {
        this.mCameraDeviceHandler.startSmoothZoom(this.mCameraDeviceHandler.getMaxZoom());
    }

    /**
     * Device error occurred.
     *
     * @param errorCode
     *           ERROR_ON_START_PREVIEW, other events are not expected.
     * @param e
     *           The exception which occurred in the camera device.
     */
    public void onDeviceError(ErrorCode errorCode, Exception e) {
        switch (errorCode) {
        case ERROR_ON_START_PREVIEW:
            // If the screen is on, the user sees the exit dialog. If the screen is off, the
            // activity finishes without a dialog.
            PowerManager pm = (PowerManager) this.mActivity.getSystemService(Context.POWER_SERVICE);
            if (pm.isScreenOn()) {
                CameraLogger.e(TAG, "onDeviceError(): [Screen backlight is ON.");
                showCameraNotAvailableError();
            } else {
                this.mActivity.finish();
            }
            break;
        default:
            break;
        }
    }

    private void calculateRemainStorage(final boolean isNeedUpdateUi,
            final boolean requestNotifyByUi) {
        // Nothing is done until the camera handler, the view finder and the picture rect all
        // exist.
        if (this.mCameraDeviceHandler == null
                || this.mViewFinder == null
                || this.mCameraDeviceHandler.getPictureRect() == null) {
            return;
        }
        // The capacity comes from updateRemain with 0 and the notify flag. The thresholds below
        // compare its raw value.
        final long saveImageCapacity = mActivity.getStorageManager()
                .updateRemain(0, requestNotifyByUi);
        if (isNeedUpdateUi) {
            // Above 150 * 1024 (153600) the indicator is hidden; otherwise it is shown. At or
            // below 60 * 1024 (61440) a storage error follows as well. For example, 100000 shows
            // the indicator only, and 50000 shows it and posts the error.
            if (saveImageCapacity > 150 * 1024) {
                this.mViewFinder.sendViewUpdateEvent(
                        ViewUpdateEvent.EVENT_REQUEST_HIDE_REMAIN_INDICATOR);
            } else {
                this.mViewFinder.sendViewUpdateEvent(
                        ViewUpdateEvent.EVENT_REQUEST_SHOW_REMAIN_INDICATOR);
            }
        }
        if (saveImageCapacity <= 60 * 1024) {
            // Posted instead of sent at once, because this also runs inside the StatePhotoStandby
            // constructor, before that state is current. The event reaches whichever state is
            // current when the handler runs; standby, for example, moves to StateWarning.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendEvent(TransmitterEvent.EVENT_STORAGE_ERROR);
                    if (StateMachineController.this.mActivity != null) {
                        StateMachineController.this.mActivity.disableAutoOffTimer();
                    }
                }
            });
        }
    }
    @Override
    public synchronized void onDestinationToSaveChanged(String newStorage){
    }
    @Override
    public synchronized void onStorageStateChanged(String storage,
            CameraStorageManager.StorageState state) {
        // Storage that is not ready sends EVENT_STORAGE_ERROR and stops the auto-off timer. Ready
        // storage sends EVENT_STORAGE_MOUNTED, which no state here overrides.
        if (this.mActivity != null) {
            if (!this.mActivity.getStorageManager().isReady()) {
                sendEvent(TransmitterEvent.EVENT_STORAGE_ERROR);
                this.mActivity.disableAutoOffTimer();
            } else {
                sendEvent(TransmitterEvent.EVENT_STORAGE_MOUNTED);
            }
        }
    }
    @Override
    public void onAvailableSizeUpdated(long availableSize) {
    }

    /**
     * Return the last detected orientation: 1 for portrait, 2 otherwise.
     */
    public final int getSensorOrientation() {
        BaseActivity.LayoutOrientation orientation = mActivity.getLastDetectedOrientation();
        return (orientation == BaseActivity.LayoutOrientation.Portrait)
                ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Show uncancelable error dialog and move to warning state.
     */
    private void moveToCameraNotAvailable() {
        // Shows an uncancelable dialog and moves to StateWarning. Unlike
        // showCameraNotAvailableError, it changes the state itself.
        CameraLogger
                .e(TAG, ".startSelfPortrait():[Camera not available]");

        this.mActivity.getMessagePopup().showErrorUncancelable(
                R.string.cam_strings_error_device_not_available_txt,
                R.string.cam_strings_error_dialog_title_txt, true);
        changeTo(new StateWarning());
    }

    /**
     * Show error message and finish application.
     */
    private void showCameraNotAvailableError() {
        // The message depends on whether the camera is disabled. The caller picks the next state,
        // so this only shows the exit dialog.
        int message = this.mCameraDeviceHandler.isCameraDisabled()
                ? R.string.cam_strings_use_of_camera_not_authorized_txt
                : R.string.cam_strings_error_device_not_available_txt;

        this.mActivity.getMessagePopup().showErrorExit(
                message,
                R.string.cam_strings_error_dialog_title_txt, true);
    }

    /**
     * Log a warning if the activity or its storage manager is not available.
     *
     * @param status
     *            The StorageState.
     */
    public void showStorageErrorDialogForce(CameraStorageManager.StorageState status) {
        if (this.mActivity != null) {
            if (this.mActivity.getStorageManager() == null) {
                CameraLogger.w(TAG, "mActivity.getStorageManager() is null.");
            }
        } else {
            CameraLogger.w(TAG, "mActivity is null.");
        }
    }

    /**
     * Start self-timer
     */
    private void startSelfTimer() {
        // The view finder flag tracks the timer. It is set here and cleared by cancelSelfTimer and
        // consumeSelfTimer, and StatePause reads it to decide whether to cancel.
        this.mSelftimer.start();
        this.mViewFinder.setSelfTimerRunning(true);
    }

    /**
     * Cancel self-timer.
     */
    private void cancelSelfTimer() {
        this.mSelftimer.stop();
        this.mViewFinder.setSelfTimerRunning(false);
        restoreLightSetting();
    }

    /**
     * Finish self-timer.
     */
    private void finishSelfTimer() {
        // Only tells the timer to finish; the view finder flag and the light are left as they are.
        this.mSelftimer.finish();
    }

    /**
     * Capture by self timer.
     */
    private void consumeSelfTimer() {
        // Used when the timer triggers a capture. It clears the running flag and restores the
        // light without calling stop on the timer.
        this.mViewFinder.setSelfTimerRunning(false);
        restoreLightSetting();
    }

    /**
     * Restore lighting.
     */
    private void restoreLightSetting() {
        this.mCameraDeviceHandler.resumePhotoLight();
    }

    /**
     * Return the Selftimer.
     * @return the Selftimer.
     */
    public Selftimer getSelftimer() {
        return this.mSelftimer;
    }

    public void startEffectPreview() {
        // Starts the camera's live view on the view finder's texture, sets up buffered callbacks
        // and queues the engine's current buffer so the first frame can arrive. The flag is set
        // last, still under the lock.
        synchronized (sPreviewStartStopLock) {
            this.mCameraDeviceHandler.startLiveViewFinder(this.mViewFinder.getSurfaceTexture());
            this.mCameraDeviceHandler.preparePreviewCallbackWithBuffer();
            this.mCameraDeviceHandler.requestNextPreviewCallbackWithBuffer(this.mRetouchingEngineHandler.getCurrentPreviewFrameBuffer());
            this.mIsPreviewRequestedToStart = true;
        }
    }

    private void resumeEffectPreview() {
        synchronized (sPreviewStartStopLock) {
            // Unlike start, the live view is not restarted. The flag is set before
            // requestEffectOnFrame because that call does nothing while it is false. The current
            // buffer goes through the engine and is switched, which queues the next buffer for the
            // camera.
            this.mCameraDeviceHandler.preparePreviewCallbackWithBuffer();
            this.mIsPreviewRequestedToStart = true;
            requestEffectOnFrame(this.mRetouchingEngineHandler.getCurrentPreviewFrameBuffer());
        }
    }

    private void pauseEffectPreview() {
        synchronized (sPreviewStartStopLock) {
            // Used before a still capture: stops callbacks and clears the engine. The flag goes
            // false so that a frame delivered afterwards is not fed back.
            this.mCameraDeviceHandler.stopPreviewCallbackWithBuffer();
            this.mRetouchingEngineHandler.clear();
            this.mIsPreviewRequestedToStart = false;
        }
    }

    public void stopEffectPreview() {
        synchronized (sPreviewStartStopLock) {
            // The flag drops first, so frames delivered after this point queue no more buffers.
            // The method then waits for the engine to finish rendering; a null engine skips the
            // wait.
            this.mIsPreviewRequestedToStart = false;
            this.mCameraDeviceHandler.stopPreviewCallbackWithBuffer();
            if (this.mRetouchingEngineHandler != null) {
                this.mRetouchingEngineHandler.waitForFinishRendering();
            }
        }
    }

    private void requestEffectOnFrame(byte[] data) {
        synchronized (sPreviewStartStopLock) {
            // For each frame the engine retouches it at the current angle, switches its buffer,
            // and the now-current buffer is handed back to the camera. One buffer is queued per
            // frame received, so the chain keeps running until the flag is false.
            if (this.mIsPreviewRequestedToStart) {
                this.mRetouchingEngineHandler.requestRetouchingOnFrame(data, getAngle());
                this.mRetouchingEngineHandler.switchPreviewFrameBuffer();
                this.mCameraDeviceHandler.requestNextPreviewCallbackWithBuffer(this.mRetouchingEngineHandler.getCurrentPreviewFrameBuffer());
            }
        }
    }

    public void onPreviewFrameUpdated(final byte[] data) {
        // The voice guide engine gets frames only while its dialog is open. The effect path gets
        // every frame.
        if (this.mVoiceGuideEngine != null
                && this.mViewFinder.isVoiceGuideDialogOpened()) {
            this.mVoiceGuideEngine.updateFrame(data);
        }

        requestEffectOnFrame(data);
    }

    private int getAngle() {
        int angle = 0;
        synchronized (sPreviewStartStopLock) {
            // Front camera: 90 in portrait and 0 in landscape. Other cameras: 270 in portrait and
            // 0 in landscape. The angle serves both the live frames and the one-shot picture
            // retouch.
            int cameraType = this.mCameraDeviceHandler.getCameraDeviceId();
            int sensorOrientation = getSensorOrientation();

            // Portrait orientation is 1, see getSensorOrientation().
            if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                angle = (sensorOrientation == Configuration.ORIENTATION_PORTRAIT) ? 90 : 0;
            } else {
                angle = (sensorOrientation == Configuration.ORIENTATION_PORTRAIT) ? 270 : 0;
            }
        }

        return angle;
    }

    public void setRetouchingEngineHandler(final RetouchingEngineHandler handler) {
        this.mRetouchingEngineHandler = handler;
    }

    public void setVoiceGuideEngine(final PortraitNaviEngine voiceGuideEngine) {
        this.mVoiceGuideEngine = voiceGuideEngine;
    }

    private static class RetouchingModeChangedCallback
            implements RetouchingEngineHandler.RetouchingModeChangedListener {

        @Override
        public void onRetouchingModeChanged(RetouchingMode retouchingMode) {
        }

    }

    /**
     * Immutable carrier from onStoreComplete to the ShootingHandler and StatePhotoStore. The path
     * argument is not kept.
     */
    private static class StoreCompleteResult {

        private final TakenStatus mTakenStatus;
        private final int mStoreResult;
        private final Uri mUri;

        public StoreCompleteResult(final TakenStatus takenStatus, final int storeResult,
                final Uri uri) {
            this.mTakenStatus = takenStatus;
            this.mStoreResult = storeResult;
            this.mUri = uri;
        }

        public TakenStatus getTakenStatus() {
            return this.mTakenStatus;
        }

        public int getStoreResult() {
            return this.mStoreResult;
        }

        public Uri getUri() {
            return this.mUri;
        }

    }

    private static void logPerformance(String event) {
        // Writes a timing line at error level under the TraceLog tag, with the current time and
        // thread name.
        CameraLogger.e("TraceLog", "[PERFORMANCE] [TIME = " + System.currentTimeMillis() + "] [" + TAG + "] [" + Thread.currentThread().getName() + " : " + event + "]");
    }


    /**
     * Tracks one capture from shutter to store, using its own lock apart from the controller's.
     * reset runs when StatePhotoCapture is entered and release runs at pause. After release,
     * completions are not counted and no store-requested event is sent.
     */
    private class ShootingHandler {
        /**
         * The number of store completions needed before a capture counts as finished.
         */
        private static final int TOTAL_PHOTO_COUNT = 2;

        /**
         * The status from the shutter callback. It is used for storing and cleared once the
         * retouched picture is queued.
         */
        private TakenStatus mStatus = null;

        private int mPhotoCount = 0;

        /**
         * Set by release when StatePause drops this handler, and read by callbacks that can still
         * arrive afterwards.
         */
        private boolean mIsAlreadyReleased = false;

        public synchronized void reset() {
            this.mIsAlreadyReleased = false;
            this.mStatus = null;
            this.mPhotoCount = 0;
        }

        /**
         * Keeps the status and gives it a request id from the view finder. doStoreComplete later
         * uses that id to add the item to the contents view.
         */
        public synchronized void onShutterDone(TakenStatus takenStatus) {
            this.mStatus = takenStatus;
            StateMachineController.this.mViewFinder
                    .sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_SHUTTER_DONE);
            takenStatus.setRequestId(StateMachineController.this.mViewFinder
                    .getRequestId(false));
            StateMachineController.this.mViewFinder.startCaptureFeedbackAnimation(FeedbackFactory.Type.SINGLE);
        }

        private PictureRetoucher.PictureRetouchingCompletedListener mPostEffectCallback
        = new PictureRetoucher.PictureRetouchingCompletedListener() {

            @Override
            public void onPictureRetouchingCompleted(byte[] retouchedPictureData,
                    TakenStatus takenStatus, Uri uri) {

                synchronized (ShootingHandler.this) {
                    // The storing task receives the status saved at shutter time, not the
                    // callback's argument, together with the released flag as it stands now. It
                    // runs on the UI thread.
                    StateMachineController.this.mActivity.runOnUiThread(new StoringRequestTask(
                            retouchedPictureData, ShootingHandler.this.mStatus, uri, ShootingHandler.this.mIsAlreadyReleased));
                    ShootingHandler.this.mStatus = null;
                }
            }

        };

        /**
         * The focus mode is reset only while the handler is still live. The retouch uses getAngle
         * and reports to mPostEffectCallback.
         */
        public synchronized void onTakePictureDone(byte[] picture, TakenStatus takenStatus) {
            if (!this.mIsAlreadyReleased) {
                StateMachineController.this.mCameraDeviceHandler.resetFocusMode();
            }
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_REQUEST_SHOW_RETOUCHING_PROGRESS_INDICATOR);
            StateMachineController.this.mRetouchingEngineHandler
                    .requestOneShotRetouchingOnVanillaJpegPicture(
                            picture, takenStatus, getAngle(), this.mPostEffectCallback);
        }

        public synchronized void onStoreCompleted(StoreCompleteResult storeResult) {
            if (!this.mIsAlreadyReleased) {
                // After reset the count is 0. The first completion makes it 1; the second makes it
                // 2, hides the progress indicator, restarts the preview and makes isReadyForNext
                // true. A released handler counts nothing.
                this.mPhotoCount++;

                if (this.mPhotoCount == TOTAL_PHOTO_COUNT) {
                    StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                            ViewUpdateEvent.EVENT_REQUEST_HIDE_RETOUCHING_PROGRESS_INDICATOR);
                    StateMachineController.this.mCameraDeviceHandler.startPreview();
                }
            }
        }

        public synchronized void release() {
            this.mIsAlreadyReleased = true;
        }

        public synchronized boolean isReadyForNext() {
            return this.mPhotoCount == TOTAL_PHOTO_COUNT;
        }

    }

    private class StoringRequestTask implements Runnable {

        private final byte[] mRetouchedPicture;
        private final TakenStatus mStatus;
        private final Uri mUri;
        private final boolean mIsReleased;

        private StoringRequestTask(byte[] retouchedPicture, TakenStatus status, Uri uri, boolean released) {
            this.mRetouchedPicture = retouchedPicture;
            this.mStatus = status;
            this.mUri = uri;
            this.mIsReleased = released;
        }

        @Override
        public void run() {
            // The early thumbnail is built only when AutoReview is OFF. Otherwise StatePhotoStore
            // later asks the view to show the picture.
            if (StateMachineController.this.mViewFinder.getAutoReviewSetting() == AutoReview.OFF) {
                StateMachineController.this.mViewFinder.sendViewUpdateEvent(ViewUpdateEvent
                        .EVENT_REQUEST_SET_EARLY_THUMBNAIL, ThumbnailUtil.createThumbnailViewFromJpeg(StateMachineController.this.mActivity, this.mRetouchedPicture, this.mStatus.orientation));
                StateMachineController.this.mViewFinder.sendViewUpdateEvent(ViewUpdateEvent
                        .EVENT_REQUEST_EARLY_THUMBNAIL_INSERT_ANIMATION, this.mStatus.getRequestId());
            }

            // Storage is recounted without a UI update before storing. The store request goes out
            // before EVENT_ON_STORE_REQUESTED, so StatePhotoCapture moves to StatePhotoStore only
            // after storing is queued. A released capture sends no event.
            StateMachineController.this.mActivity.disableAutoOffTimer();
            StateMachineController.this.calculateRemainStorage(false, false);
            StateMachineController.this.requestStorePicture(this.mRetouchedPicture, this.mStatus, this.mUri);
            if (!this.mIsReleased) {
                StateMachineController.this.sendEvent(TransmitterEvent.EVENT_ON_STORE_REQUESTED);
            }
        }


    }

    /**
     * Abstract state.
     */
    private abstract class State {
        /**
         * Return CaptureState.
         */
        public CaptureState getCaptureState() {
            // Every concrete state overrides this, so only the bare base returns null.
            return null;
        }

        /**
         * Judge whether option menu is available or not.
         *
         * @return true, if option menu is available.
         */
        public boolean isMenuAvailable() {
            // Only StatePhotoStandby, StatePhotoStandbyDialog and StateWarning return true.
            return false;
        }


        /**
         * Every handler here is an empty default, so a state reacts only to the events it
         * overrides, and the rest are ignored silently.
         */
        public void handleInitialize(final Object... objects) { }

        public void handleResume(final Object... objects) { }

        public void handleResumeTimeout(final Object... objects) { }

        public void handlePause(final Object... objects) { }

        public void handleFinalize(final Object... objects) { }

        public void handleAbort(final Object... objects) { }

        public void handleOnEvfPrepared(final Object... objects) { }

        public void handleOnEvfPreparationFailed(final Object... objects) { }

        public void handleOnAutoFocusDone(final Object... objects) { }

        public void handleOnShutterDone(final Object... objects) { }

        public void handleOnTakePictureDone(final Object... objects) { }

        public void handleOnStoreRequested(final Object... objects) { }

        public void handleOnStoreCompleted(final Object... objects) { }

        public void handleKeyFocusDown(final Object... objects) { }

        public void handleKeyFocusUp(final Object... objects) { }

        public void handleKeyCaptureDown(final Object... objects) { }

        public void handleKeyCaptureUp(final Object... objects) { }

        public void handlePrepareTouchZoom(final Object... objects) { }

        public void handleStartTouchZoomIn(final Object... objects) { }

        public void handleStartTouchZoomOut(final Object... objects) { }

        public void handleStopTouchZoom(final Object... objects) { }

        public void handleCancelTouchZoom(final Object... objects) { }

        public void handleKeyZoomOutDown(final Object... objects) { }

        public void handleKeyZoomInDown(final Object... objects) { }

        public void handleKeyZoomUp(final Object... objects) { }

        public void handleKeyMenu(final Object... objects) { }

        public void handleKeyBack(final Object... objects) { }

        public void handleCaptureButtonTouch(final Object... objects) { }

        public void handleCaptureButtonRelease(final Object... objects) { }

        public void handleCaptureButtonCancel(final Object... objects) { }

        public void handleScreenClear(final Object... objects) { }

        public void handleDialogOpened(final Object... objects) { }

        public void handleDialogClosed(final Object... objects) { }

        public void handleStorageMounted(final Object... objects) { }

        public void handleStorageError(final Object... objects) { }

        public void handleRequestSetupHeadUpDisplay(
                final Object... objects) { }

        public void handleSetFocusPosition(final Object... objects) { }

        public void handleChangeSelectedFace(final Object... objects) { }

        public void handleOnContentsViewInitialized(final Object... objects) { }

        public void handleOnFaceDetected(final Object... objects) { }

        public void handleOnOrientationChanged(final Object... objects) { }

        public void handleSelfTimerStart(final Object... objects) { }

        public void handleSelfTimerCountdown(final Object... objects) { }

        public void handleSelfTimerCancel(final Object... objects) { }

        public void handleSelfTimerFinish(final Object... objects) { }

        public void handleSelfTimerCapture(final Object... objects) { }

        public void handleOnPreviewFrameUpdated(final Object... objects) { }

        public void handleOnPreviewFrame(final Object... objects) { }

        public void handleOnRetouchingModeChanged(final Object... objects) { }

        public void handleOnRetouchingEffectComparing(final Object... objects) { }

    }


    /**
     * Initialize state.
     */
    private class StateInitialize extends StateBase {

        /**
         * Reached from StateNone on EVENT_INITIALIZE; it reacts only to EVENT_RESUME.
         */
        public StateInitialize() {
            super();
            this.mCaptureState = CaptureState.STATE_INITIALIZE;
        }

        @Override
        public void handleResume(final Object... objects) {
            changeTo(new StateResume(), objects);
        }

    }

    /**
     * None state.
     */
    private class StateNone extends StateBase {

        /**
         * The initial value of mCurrentState. It accepts initialize, or a pause that arrives
         * before initialize.
         */
        public StateNone() {
            super();
            this.mCaptureState = CaptureState.STATE_NONE;
        }

        @Override
        public void handleInitialize(final Object... objects) {
            changeTo(new StateInitialize(), objects);
        }

        @Override
        public void handlePause(final Object... objects) {
            changeTo(new StatePause(), objects);
        }

    }

    /**
     * Abstract state that have CaptureState object.
     */
    private abstract class StateBase extends State {
        /**
         * Set by each subclass constructor.
         */
        protected CaptureState mCaptureState;

        @Override
        public CaptureState getCaptureState() {
            return this.mCaptureState;
        }

        @Override
        public void handleRequestSetupHeadUpDisplay(
                final Object... objects) {
            // Retries the head-up display request by sending it again after 100 ms. The loop goes
            // on through states that keep this default. It ends once a state sets up the display
            // (StatePhotoStandby, StateWarning) or swallows the request (StateFinalize,
            // IntermediateState).
            mHandler.postDelayed(new ReTrySetupHeadUpDisplayTask(), 100);
        }

        class ReTrySetupHeadUpDisplayTask implements Runnable {
            @Override
            public void run() {
                sendEvent(TransmitterEvent.EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY);
            }
        }

     }

    /**
     * State after abort: camera is released until the view finder is prepared again.
     */
    private class IntermediateState extends State {

        public IntermediateState() {
            super();

            // Entry tears down the effect preview, the live view and the camera instance, so the
            // next EVF-prepared event must rebuild everything through startup.
            stopEffectPreview();
            StateMachineController.this.mCameraDeviceHandler.stopLiveViewFinder();
            StateMachineController.this.mCameraDeviceHandler.releaseCameraInstance();
        }

        @Override
        public CaptureState getCaptureState() {
            return CaptureState.STATE_INTERMEDIATE;
        }

        @Override
        public void handleOnEvfPrepared(final Object... objects) {
            // objects[0] must be the SurfaceHolder.
            SurfaceHolder surfaceHolder = (SurfaceHolder) objects[0];
            StateMachineController.this.startup(surfaceHolder);
        }

        @Override
        public void handlePause(final Object... objects) {
            changeTo(new StatePause(), objects);
        }

     }

    /**
     * Resume state.
     */
    private class StateResume extends StateBase {
        public StateResume() {
            super();
            this.mCaptureState = CaptureState.STATE_RESUME;

            // Removing first leaves only one pending timeout even if resume is entered repeatedly.
            // If startup moves on first, the later timeout event reaches a state that does not
            // override handleResumeTimeout, and it is ignored.
            mHandler.removeCallbacks(mNotifyResumeTimeoutTask);
            mHandler.postDelayed(mNotifyResumeTimeoutTask, RESUME_TIMEOUT);
        }

        @Override
        public void handleOnEvfPrepared(final Object... objects) {
            SurfaceHolder surfaceHolder = (SurfaceHolder) objects[0];
            StateMachineController.this.startup(surfaceHolder);
        }

        @Override
        public void handleOnEvfPreparationFailed(final Object... objects) {
            // A failed preparation retries device preparation and stays in resume; the pending
            // timeout still bounds the wait.
            StateMachineController.this.mActivity.prepareCameraDeviceHandler(StateMachineController.this.mActivity);
        }

        @Override
        public void handleResumeTimeout(final Object... objects) {
            // If Surface is failed to create, show error screen to avoid to stuck in booting.
            showCameraNotAvailableError();
            changeTo(new StateWarning());
        }

        @Override
        public void handlePause(final Object... objects) {
            changeTo(new StatePause(), objects);
        }

    }

    /**
     * A single shared task, so that removeCallbacks in StateResume finds any earlier posting.
     */
    private NotifyResumeTimeoutTask mNotifyResumeTimeoutTask = new NotifyResumeTimeoutTask();

    private class NotifyResumeTimeoutTask implements Runnable {
        @Override
        public void run() {
            sendEvent(TransmitterEvent.EVENT_RESUME_TIMEOUT);
        }
    }

    /**
     * Pause state.
     */
    private class StatePause extends StateBase {

        public StatePause() {
            super();
            this.mCaptureState = CaptureState.STATE_PAUSE;

            // Entry enables the auto-off timer, stops the effect preview and live view, releases
            // and drops the shooting handler so late store callbacks are ignored, and cancels a
            // running self-timer.
            StateMachineController.this.mActivity.enableAutoOffTimer();

            stopEffectPreview();
            StateMachineController.this.mCameraDeviceHandler.stopLiveViewFinder();
            if (StateMachineController.this.mShootingHandler != null) {
                StateMachineController.this.mShootingHandler.release();
                StateMachineController.this.mShootingHandler = null;
            }
            if (StateMachineController.this.mViewFinder.isSelfTimerRunning()) {
                cancelSelfTimer();
            }
        }

        @Override
        public void handleResume(final Object... objects) {
            changeTo(new StateResume(), objects);
        }

        @Override
        public void handleFinalize(final Object... objects) {
            changeTo(new StateFinalize(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            // While paused, only orientation, resume and finalize are acted on. Orientation is
            // forwarded with objects[0] as the new value.
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Warning state.
     */
    private class StateWarning extends StateBase {

        /**
         * Error state entered from startup failures, the resume timeout and storage errors.
         * Opening a dialog leads through StatePhotoStandbyDialog, which returns to standby when
         * the dialog closes.
         */
        public StateWarning() {
            super();
            this.mCaptureState = CaptureState.STATE_WARNING;

            StateMachineController.this.mActivity.enableAutoOffTimer();
        }

        @Override
        public void handleCaptureButtonRelease(final Object... objects) {
            // A capture release does not shoot; it only calls onCaptureDone on the view finder.
            StateMachineController.this.mViewFinder.onCaptureDone();
        }

        @Override
        public void handleDialogOpened(final Object... objects) {
            changeTo(new StatePhotoStandbyDialog(), objects);
        }

        @Override
        public void handleRequestSetupHeadUpDisplay(
                final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY);
        }

        @Override
        public void handleKeyMenu(final Object... objects) {
        }

        @Override
        public void handlePause(final Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public boolean isMenuAvailable() {
            return true;
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

        @Override
        public void handleOnRetouchingModeChanged(final Object... objects) {
            // A mode change applies only while the engine is rendering; otherwise it is dropped.
            if (StateMachineController.this.mRetouchingEngineHandler.isNowRendering()) {
                RetouchingMode retouchingMode = (RetouchingMode) objects[0];
                StateMachineController.this.mRetouchingEngineHandler.setRetouchingMode(retouchingMode);
            }
        }

    }

    /**
     * Action for finalize flow.
     */
    private class StateFinalize extends State {

        /**
         * Final state: head-up requests stop here instead of being retried, and every other event
         * uses the empty defaults.
         */
        public StateFinalize() {
            super();
        }

        @Override
        public CaptureState getCaptureState() {
            return CaptureState.STATE_FINALIZE;
        }

        @Override
        public void handleRequestSetupHeadUpDisplay(
                final Object... objects) {
        }

    }

    /**
     * Standby state while a dialog is open.
     */
    private class StatePhotoStandbyDialog extends StateBase {

        public StatePhotoStandbyDialog() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_STANDBY_DIALOG;
            // The photo light is suspended on entry and resumed when the dialog closes, and the
            // auto-off timer is restarted while the dialog is up.
            StateMachineController.this.mCameraDeviceHandler.suspendPhotoLight();

            if (StateMachineController.this.mActivity != null) {
                StateMachineController.this.mActivity.restartAutoOffTimer();
            }
        }

        @Override
        public void handleDialogOpened(final Object... objects) {
            UiComponentKind uiComponentKind = (UiComponentKind) objects[0];
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_UPDATE_DIALOGS, uiComponentKind);
        }

        @Override
        public void handleDialogClosed(final Object... objects) {
            StateMachineController.this.mCameraDeviceHandler.resumePhotoLight();

            // Only REVIEW_WINDOW needs the effect preview resumed, because the capture paused it
            // and StatePhotoStore leaves it paused when AutoReview is not OFF.
            if (UiComponentKind.REVIEW_WINDOW == objects[0]) {
                resumeEffectPreview();
            }
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleKeyMenu(final Object... objects) {
        }

        @Override
        public void handleKeyBack(final Object... objects) {
            // Back closes all dialogs and returns to standby.
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_CLOSE_DIALOGS);
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handlePause(final Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public boolean isMenuAvailable() {
            return true;
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

        @Override
        public void handleOnEvfPrepared(final Object... objects) {
            SurfaceHolder surfaceHolder = (SurfaceHolder) objects[0];
            // The view finder can be re-prepared while a dialog is open; the start guard makes
            // this a no-op if the preview is already requested.
            StateMachineController.this.startLiveBeautyViewFinder(surfaceHolder);
            StateMachineController.this.mCameraDeviceHandler.prepareAdditionalFeatures(StateMachineController.this.mActivity);
        }

        @Override
        public void handleOnRetouchingModeChanged(final Object... objects) {
            if (StateMachineController.this.mRetouchingEngineHandler.isNowRendering()) {
                RetouchingMode retouchingMode = (RetouchingMode) objects[0];
                StateMachineController.this.mRetouchingEngineHandler.setRetouchingMode(retouchingMode);
                // Unlike standby, a mode change here also resets the face selection to both faces.
                resetFaces();
            }
        }

    }

    /*
     * Normal state after startup.
     */
    private class StatePhotoStandby extends StateBase {
        private FaceDetectUtil.FaceDetectionResult mLatestFaceDetectionResult = null;

        public StatePhotoStandby(final boolean needRestoreActivityMode) {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_STANDBY;

            // Entry updates remaining storage with the UI, where a low value posts a storage error
            // that moves standby to StateWarning. It also restarts the auto-off timer by disabling
            // and enabling it, and pushes the current orientation to the view.
            calculateRemainStorage(true, false);

            if (StateMachineController.this.mActivity != null) {
                //Delete the TimerTask once and set it again
                StateMachineController.this.mActivity.disableAutoOffTimer();
                StateMachineController.this.mActivity.enableAutoOffTimer();
            }

            StateMachineController.this.mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, getSensorOrientation());
        }

        @Override
        public void handleOnEvfPrepared(final Object... objects) {
            SurfaceHolder surfaceHolder = (SurfaceHolder) objects[0];
            StateMachineController.this.startLiveBeautyViewFinder(surfaceHolder);
            StateMachineController.this.mCameraDeviceHandler.prepareAdditionalFeatures(StateMachineController.this.mActivity);
        }

        @Override
        public void handleRequestSetupHeadUpDisplay(
                final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY);
        }

        @Override
        public void handleDialogOpened(final Object... objects) {
            changeTo(new StatePhotoStandbyDialog(), objects);
        }

        @Override
        public void handleKeyFocusDown(final Object... objects) {
            // A running self-timer is stopped before focusing. If startAutoFocus declines, standby
            // stays current.
            if (StateMachineController.this.mViewFinder.isSelfTimerRunning()) {
                StateMachineController.this.mSelftimer.stop();
                restoreLightSetting();
            }
            if (startAutoFocus()) {
                changeTo(new StatePhotoAfSearch(), objects);
            }
        }

        @Override
        public void handleCaptureButtonTouch(final Object... objects) {
            if (StateMachineController.this.mViewFinder.isSelfTimerRunning()) {
                StateMachineController.this.mSelftimer.stop();
                restoreLightSetting();
            }
            if (startAutoFocus()) {
                // false means the new state's focus run is live, not canceled.
                changeTo(new StatePhotoAfSearchInTouch(false), objects);
            }
        }

        @Override
        public void handleCaptureButtonCancel(final Object... objects) {
            // A cancel outside a focus search only restores the focus mode and tells the view.
            StateMachineController.this.mCameraDeviceHandler.resetFocusMode();
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_AF_CANCELED);
        }

        @Override
        public void handleScreenClear(final Object... objects) {
            // Screen clear also releases the focus position in the view.
            this.handleCaptureButtonCancel(objects);
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_FOCUS_POSITION_RELEASED);
        }

        @Override
        public void handlePrepareTouchZoom(final Object... objects) {
            Camera.Parameters parameters = StateMachineController.this.mCameraDeviceHandler.getLatestCachedParameters();
            // With no cached parameters the request is ignored. Without smooth zoom support a
            // toast is shown and the state stays.
            if (parameters != null) {
                if (parameters.isSmoothZoomSupported()) {
                    changeTo(new StatePhotoZoomingInTouch(), objects);
                } else {
                    StateMachineController.this.mActivity.getMessagePopup().showRotatableToastMessage(
                            R.string.cam_strings_zoom_not_supported_txt, 0,
                            RotatableToast.ToastPosition.TOP);
                }
            }
        }

        @Override
        public void handleKeyZoomInDown(final Object... objects) {
            Camera.Parameters parameters = StateMachineController.this.mCameraDeviceHandler.getLatestCachedParameters();
            if (parameters != null) {
                // cancel start detection and reset focus settings when starting
                // zoom operation(with hardware key).
                this.handleScreenClear(objects);
                if (parameters.isSmoothZoomSupported()) {
                    // The state changes before the zoom starts, so doStopZoom later logs a key
                    // zoom.
                    changeTo(new StatePhotoZooming(), objects);
                    doZoomIn();
                } else {
                    StateMachineController.this.mActivity.getMessagePopup().showRotatableToastMessage(
                            R.string.cam_strings_zoom_not_supported_txt, 0,
                            RotatableToast.ToastPosition.TOP);
                }
            }
        }

        @Override
        public void handleKeyZoomOutDown(final Object... objects) {
            Camera.Parameters parameters = StateMachineController.this.mCameraDeviceHandler.getLatestCachedParameters();
            if (parameters != null) {
                // cancel start detection and reset focus settings when starting
                // zoom operation(with hardware key).
                this.handleScreenClear(objects);
                if (parameters.isSmoothZoomSupported()) {
                    changeTo(new StatePhotoZooming(), objects);
                    doZoomOut();
                } else {
                    StateMachineController.this.mActivity.getMessagePopup().showRotatableToastMessage(
                            R.string.cam_strings_zoom_not_supported_txt, 0,
                            RotatableToast.ToastPosition.TOP);
                }
            }
        }

        @Override
        public void handlePause(final Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnAutoFocusDone(final Object... objects) {
            // A focus result that arrives after standby was re-entered, for example after the
            // focus key was released, is canceled.
            cancelAutoFocus(false, true);
        }

        @Override
        public void handleStorageError(final Object... objects) {
            // Any storage error while in standby moves to StateWarning.
            changeTo(new StateWarning(), objects);
        }

        @Override
        public void handleOnFaceDetected(final Object... objects) {
            this.mLatestFaceDetectionResult = (FaceDetectUtil.FaceDetectionResult) objects[0];
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_FACE_DETECTED, objects[0]);
        }

        @Override
        public void handleOnPreviewFrameUpdated(final Object... objects) {
            if (StateMachineController.this.mCameraDeviceHandler != null
                    && this.mLatestFaceDetectionResult == null) {
            }
        }

        @Override
        public void handleChangeSelectedFace(final Object... objects) {
            Point eventPoint = (Point)objects[0];
            doChangeSelectedFace(eventPoint);
        }

        @Override
        public void handleKeyMenu(final Object... objects) {
        }

        @Override
        public boolean isMenuAvailable() {
            return true;
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

        @Override
        public void handleSelfTimerStart(final Object... objects) {
            startSelfTimer();
        }

        @Override
        public void handleSelfTimerCountdown(final Object... objects) {
            // objects[0] is the Integer count handed to the timer.
            StateMachineController.this.mSelftimer.countdown((Integer) objects[0]);
        }

        @Override
        public void handleSelfTimerCancel(final Object... objects) {
            cancelSelfTimer();
        }

        @Override
        public void handleSelfTimerFinish(final Object... objects) {
            finishSelfTimer();
        }

        @Override
        public void handleSelfTimerCapture(final Object... objects) {
            // The timer's capture is replayed as a touch and release. The touch starts focus and
            // moves to StatePhotoAfSearchInTouch, so the release reaches that state and moves to
            // StatePhotoCaptureWaitForAfDone. If focus is declined, standby ignores the release.
            consumeSelfTimer();
            sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, Boolean.FALSE);
            sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_RELEASE, TouchEventSource.PHOTO_BUTTON);
        }

        @Override
        public void handleOnRetouchingModeChanged(final Object... objects) {
            if (StateMachineController.this.mRetouchingEngineHandler.isNowRendering()) {
                RetouchingMode retouchingMode = (RetouchingMode) objects[0];
                StateMachineController.this.mRetouchingEngineHandler.setRetouchingMode(retouchingMode);
            }
        }

        @Override
        public void handleOnRetouchingEffectComparing(final Object... objects) {
            if (StateMachineController.this.mRetouchingEngineHandler.isNowRendering()) {
                // objects[0] is a Boolean that toggles direct drawing, and it takes effect only
                // while the engine renders.
                StateMachineController.this.mRetouchingEngineHandler.setDirectlyDraw((Boolean) objects[0]);
            }
        }

        @Override
        public void handleAbort(final Object... objects) {
            // Abort releases the camera through IntermediateState's constructor.
            changeTo(new IntermediateState(), objects);
        }

    }

    /**
     * Zooming with the zoom keys. Standby enters it and then starts the smooth zoom, which runs
     * until the key is released.
     */
    private class StatePhotoZooming extends StateBase {

        public StatePhotoZooming() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_ZOOMING;
        }

        @Override
        public void handleKeyZoomUp(final Object... objects) {
            // Stopped while this state is current, so doStopZoom logs a key zoom. ZOOM_BAR makes
            // the view finder keep the system UI as it is.
            doStopZoom();
            changeTo(new StatePhotoStandby(true), UiComponentKind.ZOOM_BAR);
        }

        @Override
        public void handlePause(final Object... objects) {
            // The zoom is interrupted rather than finished, so it is stopped without logging.
            StateMachineController.this.mCameraDeviceHandler.stopSmoothZoom();
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Zooming by pinch, from the moment the capture area is ready to scale until it is released.
     * Each scale step starts and at once stops a smooth zoom.
     */
    private class StatePhotoZoomingInTouch extends StateBase {

        public StatePhotoZoomingInTouch() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_ZOOMING_IN_TOUCH;
        }

        @Override
        public void handleStartTouchZoomIn(final Object... objects) {
            // Each start aims at the zoom limit. A stop halts it where it is and stays in this
            // state, so the next scale step can start again.
            doZoomIn();
        }

        @Override
        public void handleStartTouchZoomOut(final Object... objects) {
            doZoomOut();
        }

        @Override
        public void handleStopTouchZoom(final Object... objects) {
            // Logged as a pinch zoom, because this state is current.
            doStopZoom();
        }

        @Override
        public void handleCancelTouchZoom(final Object... objects) {
            // A cancel stops without logging and returns to standby with ZOOM_BAR, as a zoom key
            // release does.
            StateMachineController.this.mCameraDeviceHandler.stopSmoothZoom();
            changeTo(new StatePhotoStandby(true), UiComponentKind.ZOOM_BAR);
        }

        @Override
        public void handleScreenClear(final Object... objects) {
            // A cancelled touch ends the pinch like a release.
            this.handleCancelTouchZoom(objects);
        }

        @Override
        public void handlePause(final Object... objects) {
            // The zoom is stopped without logging before pausing.
            StateMachineController.this.mCameraDeviceHandler.stopSmoothZoom();
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Action on auto focus search in touch state.
     */
    private class StatePhotoAfSearchInTouch extends StateBase {

        /**
         * True once this state has canceled its focus run, so the cancel is not repeated and a
         * later release starts focus again.
         */
        private boolean mIsAutoFocusAlreadyCanceled = false;

        public StatePhotoAfSearchInTouch(boolean isAutoFocusAlreadyCanceled) {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_AF_SEARCH_IN_TOUCH;
            this.mIsAutoFocusAlreadyCanceled = isAutoFocusAlreadyCanceled;
        }

        @Override
        public void handleOnAutoFocusDone(final Object... objects) {
            // objects[0] is the focus success Boolean.
            requestPlayAutoFocusSuccessSound((Boolean)objects[0]);
            changeTo(new StatePhotoAfDoneInTouch(), objects);
        }

        @Override
        public void handleCaptureButtonCancel(final Object... objects) {
            if (!this.mIsAutoFocusAlreadyCanceled) {
                cancelAutoFocus(false, true);
                this.mIsAutoFocusAlreadyCanceled = true;
            }
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleScreenClear(final Object... objects) {
            this.handleCaptureButtonCancel(objects);
        }

        @Override
        public void handleCaptureButtonRelease(final Object... objects) {
            // The state changes before logging and before any focus restart, so the next focus
            // result reaches StatePhotoCaptureWaitForAfDone, which then shoots.
            changeTo(new StatePhotoCaptureWaitForAfDone(), objects);
            TouchEventSource source = (TouchEventSource) objects[0];
            if (source == TouchEventSource.VOICE_GUIDE_OK) {
                LocalEasyTrackerUtil.sendEventCapture(Event.CaptureActions.VOICE_GUIDE_OK);
            } else {
                LocalEasyTrackerUtil.sendEventCapture(Event.CaptureActions.BUTTON);
            }
            if (this.mIsAutoFocusAlreadyCanceled) {
                startAutoFocus();
                this.mIsAutoFocusAlreadyCanceled = false;
            }
        }

        @Override
        public void handlePause(final Object... objects) {
            if (!this.mIsAutoFocusAlreadyCanceled) {
                // Pause cancels focus and restores the focus mode, at most once.
                cancelAutoFocus(true, false);
                this.mIsAutoFocusAlreadyCanceled = true;
            }
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Action on auto focus search state.
     */
    private class StatePhotoAfSearch extends StateBase {
        public StatePhotoAfSearch() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_AF_SEARCH;
        }

        @Override
        public void handleOnAutoFocusDone(final Object... objects) {
            // Plays the sound, then moves to StatePhotoAfDone, where the capture key shoots at
            // once.
            requestPlayAutoFocusSuccessSound((Boolean)objects[0]);
            changeTo(new StatePhotoAfDone(), objects);
        }

        @Override
        public void handleKeyFocusUp(final Object... objects) {
            // The focus key was released before focus ended, so the run is canceled and standby
            // returns.
            cancelAutoFocus(false, true);
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleKeyCaptureDown(final Object... objects) {
            LocalEasyTrackerUtil.sendEventCapture(Event.CaptureActions.KEY);
            // The capture key was pressed before focus completed: the capture is logged now, and
            // the shot is taken when focus completes.
            changeTo(new StatePhotoCaptureWaitForAfDone(), objects);
        }

        @Override
        public void handlePause(final Object... objects) {
            cancelAutoFocus(true, false);
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Focus has finished with the finger still on the capture button. A release shoots; a cancel
     * or screen clear returns to standby.
     */
    private class StatePhotoAfDoneInTouch extends StateBase {

        public StatePhotoAfDoneInTouch() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_AF_DONE_IN_TOUCH;
        }

        @Override
        public void handleCaptureButtonRelease(final Object... objects) {
            // doCapture runs before changeTo. Since sendEvent holds the controller lock, shutter
            // and picture events from other threads are dispatched only once StatePhotoCapture is
            // current and its constructor has reset the shooting handler.
            doCapture();
            TouchEventSource source = (TouchEventSource) objects[0];
            if (source == TouchEventSource.VOICE_GUIDE_OK) {
                LocalEasyTrackerUtil.sendEventCapture(Event.CaptureActions.VOICE_GUIDE_OK);
            } else {
                LocalEasyTrackerUtil.sendEventCapture(Event.CaptureActions.BUTTON);
            }

            changeTo(new StatePhotoCapture(), objects);
        }

        @Override
        public void handleCaptureButtonCancel(final Object... objects) {
            cancelAutoFocus(false, true);
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleScreenClear(final Object... objects) {
            this.handleCaptureButtonCancel(objects);
        }

        @Override
        public void handlePause(final Object... objects) {
            cancelAutoFocus(true, false);
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Focus has finished through the focus key. The capture key shoots at once, and releasing the
     * focus key returns to standby.
     */
    private class StatePhotoAfDone extends StateBase {

        public StatePhotoAfDone() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_AF_DONE;
        }

        @Override
        public void handleKeyCaptureDown(final Object... objects) {
            // Shoots, logs a key capture, then moves to StatePhotoCapture, in the same order as
            // the touch path.
            doCapture();
            LocalEasyTrackerUtil.sendEventCapture(Event.CaptureActions.KEY);
            changeTo(new StatePhotoCapture(), objects);
        }

        @Override
        public void handleKeyFocusUp(final Object... objects) {
            cancelAutoFocus(false, true);
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handlePause(final Object... objects) {
            cancelAutoFocus(true, false);
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Action on capture wait for af done state.
     */
    private class StatePhotoCaptureWaitForAfDone extends StateBase {
        public StatePhotoCaptureWaitForAfDone() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE;
        }

        @Override
        public void handleOnAutoFocusDone(final Object... objects) {
            // Within this one call, listeners see STATE_PHOTO_AF_DONE and then
            // STATE_PHOTO_CAPTURE.
            requestPlayAutoFocusSuccessSound((Boolean)objects[0]);
            // Temporarily change state (to leave
            // StatePhotoCaptureWaitForAfDone) :
            changeTo(new StatePhotoAfDone(), objects);
            doCapture();
            // After doCapture(), we are ready to change to
            // StatePhotoCapture:
            changeTo(new StatePhotoCapture(), objects);
        }

        @Override
        public void handlePause(final Object... objects) {
            cancelAutoFocus(true, false);
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Action during Still Picture is being shoot.
     */
    private class StatePhotoCapture extends StateBase {
        public StatePhotoCapture() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_CAPTURE;
            // Clears the count, status and released flag for this capture. startup must have
            // created the handler.
            StateMachineController.this.mShootingHandler.reset();
        }

        @Override
        public void handleOnShutterDone(final Object... objects) {
            TakenStatus takenStatus = (TakenStatus) objects[0];
            StateMachineController.this.mShootingHandler.onShutterDone(takenStatus);
        }

        /**
         * Called when the picture is taken.
         *
         * @param objects
         *            the jpeg data.
         *            the taken status.
         */
        @Override
        public void handleOnTakePictureDone( Object... objects) {
            // objects[0] is the JPEG bytes and objects[1] the status, as onTakePictureDone sends
            // them.
            byte[] picture = (byte[]) objects[0];
            TakenStatus takenStatus = (TakenStatus) objects[1];
            StateMachineController.this.mShootingHandler.onTakePictureDone(picture, takenStatus);
        }

        @Override
        public void handleOnStoreRequested(final Object... objects) {
            // If the head-up display was never set up, a setup is requested before storing is
            // tracked.
            if (!StateMachineController.this.mViewFinder.mIsSetupHeadupDisplayInvoked) {
                StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                        ViewUpdateEvent.EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY);
                CameraLogger.i(TAG, "setupHeadUpDisplay has not be invoked yet.");
            }

            // Storing starts here; the StatePhotoStore constructor cancels focus and restores the
            // focus mode.
            changeTo(new StatePhotoStore());
        }


        @Override
        public void handlePause(final Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }

    /**
     * Action during still picture is storing.
     */
    private class StatePhotoStore extends StateBase {
        public StatePhotoStore() {
            super();
            this.mCaptureState = CaptureState.STATE_PHOTO_STORE;
            cancelAutoFocus(true, false);
        }

        @Override
        public void handleOnStoreCompleted(final Object... objects) {
            StoreCompleteResult result = (StoreCompleteResult) objects[0];
            // Only the completion that ends the capture, the retouched picture's, counts; with no
            // view finder, nothing happens.
            if (StateMachineController.this.mViewFinder != null
                    && StateMachineController.this.mShootingHandler.isReadyForNext()) {
                doStoreComplete(result);

                // With auto review on, the state stays here until the review window opens and
                // moves it to the dialog state. With auto review off, the preview resumes and the
                // state returns to standby.
                if (StateMachineController.this.mViewFinder.getAutoReviewSetting()
                        != AutoReview.OFF) {
                    StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                            ViewUpdateEvent.EVENT_REQUEST_SHOW_AUTO_REVIEW,
                            result.getUri(), result.getTakenStatus());
                } else {
                    resumeEffectPreview();
                    changeTo(new StatePhotoStandby(true));
                }
            }
        }

        @Override
        public void handleDialogOpened(final Object... objects) {
            // Only REVIEW_WINDOW moves on to the dialog state. Other dialogs and a missing
            // argument are ignored.
            if (objects.length > 0 && objects[0] != null) {
                if ((UiComponentKind) objects[0] == UiComponentKind.REVIEW_WINDOW) {
                    changeTo(new StatePhotoStandbyDialog(), objects);
                }
            }
        }

        @Override
        public void handleStorageError(final Object... objects) {
            // Passes through standby so that its entry work (storage check, auto-off reset,
            // orientation) runs before StateWarning, and listeners see both states.
            changeTo(new StatePhotoStandby(false));
            changeTo(new StateWarning(), objects);
        }

        @Override
        public void handlePause(final Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnOrientationChanged(final Object... objects) {
            StateMachineController.this.mViewFinder.sendViewUpdateEvent(
                    ViewUpdateEvent.EVENT_ON_ORIENTATION_CHANGED, objects[0]);
        }

    }


}
