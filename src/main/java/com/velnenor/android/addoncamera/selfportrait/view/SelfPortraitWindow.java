/*
 * Drives the self-portrait camera screen: it owns the preview SurfaceView, a transparent
 * TextureView and a black blinder view, builds the head-up display of overlays, and turns
 * capture-state changes and view-update commands into layout patterns and component calls. Touch,
 * button, dialog and surface callbacks become TransmitterEvents sent to the
 * StateMachineController. State changes come back through onStateChanged, and view-update commands
 * arrive through the public sendViewUpdateEvent. setupHeadUpDisplay builds the head-up display
 * once per resume, first joining the inflation started by startInflateTask and reusing its
 * prebuilt views; pauseView and getDownHeadUpDisplay take it down. Open-dialog flags, the
 * self-timer flag and the setup flag are shared between the listeners and the state handlers, and
 * most component fields stay null until setup.
 */
package com.velnenor.android.addoncamera.selfportrait.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draratro.nui.portraitnavi.PortraitNaviEngine;
import com.sonyericsson.cameracommon.activity.BaseActivity.LayoutOrientation;
import com.sonyericsson.cameracommon.capturefeedbackanimation.FeedbackContextView;
import com.sonyericsson.cameracommon.capturefeedbackanimation.FeedbackFactory;
import com.sonyericsson.cameracommon.mediasaving.ContentResolverUtilListener;
import com.sonyericsson.cameracommon.mediasaving.TakenStatus;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogListener;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.ProductConfig;
import com.sonyericsson.cameracommon.utility.RotationUtil;
import com.sonyericsson.cameracommon.viewfinder.DefaultLayoutPatternApplier;
import com.sonyericsson.cameracommon.viewfinder.LayoutDependencyResolver;
import com.sonyericsson.cameracommon.viewfinder.LayoutPattern;
import com.sonyericsson.cameracommon.viewfinder.ViewFinder;
import com.sonyericsson.cameracommon.viewfinder.balloontips.BalloonTips;
import com.sonyericsson.cameracommon.viewfinder.capturingmode.CapturingModeButtonAttributes;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButton;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButtonGroup.ButtonType;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButtonListener;
import com.sonyericsson.cameracommon.zoombar.Zoombar;
import com.velnenor.android.addoncamera.selfportrait.CameraSize;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.AutoReview;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Resolution;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfTimer;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SmileCapture;
import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil.FaceDetectionResult;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.StaticEvent;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.TouchEventSource;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.TransmitterEvent;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngineHandler;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;
import com.velnenor.android.addoncamera.selfportrait.retouching.view.RetouchingModeButton;
import com.velnenor.android.addoncamera.selfportrait.retouching.view.RetouchingModeSelector;
import com.velnenor.android.addoncamera.selfportrait.retouching.view.RetouchingModeSelectorController;
import com.velnenor.android.addoncamera.selfportrait.review.AutoReviewWindow;
import com.velnenor.android.addoncamera.selfportrait.review.ReviewWindowListener;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingController;
import com.velnenor.android.addoncamera.selfportrait.util.DatabaseUtils;
import com.velnenor.android.addoncamera.selfportrait.util.PositionConverter;
import com.velnenor.android.addoncamera.selfportrait.util.SFManager;
import com.velnenor.android.addoncamera.selfportrait.view.CaptureArea.CaptureAreaStateListener;
import com.velnenor.android.addoncamera.selfportrait.view.VoiceGuideView.VoiceGuideListener;

import java.util.Map;

/**
 * Implements four listener interfaces so that state changes, surface lifecycle, review-window and
 * content-resolver callbacks all reach this one object. getBaseLayout, changeLayoutTo and
 * isHeadUpDisplayReady come from the ViewFinder base and are used throughout.
 */
public class SelfPortraitWindow extends ViewFinder implements
        StateMachineController.OnStateChangedListener, SurfaceHolder.Callback,
        ReviewWindowListener, ContentResolverUtilListener {

    /** Debug Tag */
    public static final String TAG = SelfPortraitWindow.class.getSimpleName();

    /**
     * Enumerates type of UI components.
     */
    public enum UiComponentKind {
        ZOOM_BAR,
        SETTING_DIALOG,
        OVERLAY_ALERT_DIALOG,
        REVIEW_WINDOW,
        VOICE_GUIDE_WINDOW,
        CAPTURE_MODE_SELECTOR_WINDOW,
        RETOUCHING_MODE_SELECTOR_WINDOW,
    }

    /**
     * Commands handled by sendViewUpdateEvent. Several of them read a payload from the varargs:
     * EVENT_ON_FACE_DETECTED, EVENT_ON_ORIENTATION_CHANGED, EVENT_ON_ZOOM_CHANGED,
     * EVENT_UPDATE_DIALOGS, EVENT_REQUEST_SHOW_AUTO_REVIEW, the capture feedback request and the
     * early-thumbnail requests. They cast objects[0] (and sometimes objects[1]) without a check,
     * so those entries must be present and of the expected type.
     */
    public enum ViewUpdateEvent {
        EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY,
        EVENT_REQUEST_RESIZE_EVF_SCOPE,
        EVENT_REQUEST_CHECK_SURFACE_PREPARED,
        EVENT_REQUEST_HIDE_SURFACE,
        EVENT_REQUEST_SHOW_SURFACE,
        EVENT_REQUEST_HIDE_REMAIN_INDICATOR,
        EVENT_REQUEST_SHOW_REMAIN_INDICATOR,
        EVENT_ON_CAMERA_MODE_CHANGED_TO,
        EVENT_ON_FACE_DETECTION_STARTED,
        EVENT_ON_FACE_DETECTED,
        EVENT_ON_FOCUS_POSITION_SELECTED,
        EVENT_ON_FOCUS_POSITION_RELEASED,
        EVENT_ON_FOCUS_POSITION_RELEASED_EXCEPT_FACE,
        EVENT_ON_ORIENTATION_CHANGED,
        EVENT_ON_AF_CANCELED,
        EVENT_ON_ZOOM_CHANGED,
        EVENT_ON_SHUTTER_DONE,
        EVENT_UPDATE_DIALOGS,
        EVENT_CLOSE_DIALOGS,
        EVENT_REQUEST_SHOW_AUTO_REVIEW,
        EVENT_REQUEST_FACE_RETOUCHED_ANIMATION,
        EVENT_REQUEST_CAPTURE_FEEDBACK_ANIMATION,
        EVENT_REQUEST_SET_EARLY_THUMBNAIL,
        EVENT_REQUEST_REMOVE_EARLY_THUMBNAIL,
        EVENT_REQUEST_EARLY_THUMBNAIL_INSERT_ANIMATION,
        EVENT_ON_LAZY_INITIALIZATION_TASK_RUN,
        EVENT_REQUEST_HIDE_RETOUCHING_PROGRESS_INDICATOR,
        EVENT_REQUEST_SHOW_RETOUCHING_PROGRESS_INDICATOR,
    }

    /**
     * Views inflated ahead of time, keyed by item. joinInflateTask fills it, and clearInflateTask
     * empties it and sets it to null. It therefore holds entries only between a join and the end
     * of a successful setupHeadUpDisplay or a pause. Setup methods that find no entry inflate the
     * view themselves.
     */
    private Map<LayoutAsyncInflater.InflateItem, Object> mInflateItemMap;
    /**
     * Non-null only while an asynchronous inflation is outstanding. Both joining and clearing set
     * it back to null, so a second join does nothing and keeps the existing map.
     */
    private LayoutAsyncInflater mLayoutAsyncInflater;

    private CameraDeviceHandler mCameraDevice = null;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private View mViewFinder;
    /**
     * Front container that receives the background touch handler while the capturing mode selector
     * or the retouching selector is open. It is looked up once per head-up display setup and set
     * to null in getDownHeadUpDisplay.
     */
    private FrameLayout mLazyInflatedUiComponentContainerFront = null;
    private FocusRectangles mFocusRectangles;
    private CaptureArea mViewFinderCaptureArea;
    private SettingDialogStack mSettingDialogStack;
    private SettingController mSettingController;
    private Indicators mIndicators;
    private VoiceGuideView mVoiceGuideView = null;
    private AutoReviewWindow mAutoReview;
    private FeedbackContextView mFeedbackContextView = null;
    private FrameLayout mRetouchingModeSelectorWindow;
    private ImageView mFaceBeautyAnimationLayer = null;
    private ProgressBar mRetouchingProgressIndicator;
    private SettingDialogItemFactory mDialogItemFactory;

    /**
     * False until setupHeadUpDisplay completes; pauseView sets it back to false so the next
     * request after a resume builds the head-up display again. While it is true, further setup
     * requests do nothing.
     */
    public boolean mIsSetupHeadupDisplayInvoked = false;

    /**
     * Null until setupAutoReview or setAutoReviewSetting runs. changeToCaptureView treats null
     * like any value other than OFF, and chooses the blank layout.
     */
    private AutoReview mAutoReviewSetting;
    private View mWindowCover;
    private StateMachineController mStateMachine;
    private SelfPortraitActivity mActivity;
    /**
     * Kind of overlay the state machine reports as shown. STATE_PHOTO_STANDBY sets it to null, and
     * STATE_PHOTO_STANDBY_DIALOG and EVENT_UPDATE_DIALOGS set it from their payload.
     * closeCurrentDisplayingUiComponent and pauseView use it to decide what to close.
     */
    private UiComponentKind mCurrentDisplayingUiComponent;
    private boolean mIsCapturingModeSelectorOpened = false;
    private boolean mIsSettingsDialogOpened = false;
    private boolean mIsVoiceGuideDialogOpened = false;
    private boolean mIsRetouchingModeSelectorOpened = false;
    private RetouchingModeSelectorController mRetouchingModeSelector;
    private TextureView mTexture;
    private RetouchingModeButton mRetouchingModeButton;
    private BalloonTips mBalloonTips;
    /**
     * A single instance, so the same task object is posted after each head-up display setup.
     */
    private final PostUiInflatedTask mPostUiInflatedTask = new PostUiInflatedTask();
    /**
     * Opaque black view stacked over the preview surface. EVENT_REQUEST_HIDE_SURFACE shows it to
     * cover the preview; EVENT_REQUEST_SHOW_SURFACE and hideTakePictureFeedbackView make it
     * invisible again.
     */
    private View mSurfaceBlinderView;
    /**
     * The latest posted layout runnables are kept in fields so getDownHeadUpDisplay can remove
     * them from the handler before they run on a torn-down view.
     */
    private Runnable mRunnableSetPadding;
    private Runnable mRunnableUpdateAf;
    private final UiComponentBackgroundTouchEventHandler mUiComponentBackgroundTouchEventHandler =
            new UiComponentBackgroundTouchEventHandler();

    /**
     * Returning false leaves every key event unconsumed, so installing this interceptor on the
     * dialog stack does not swallow key presses.
     */
    private final View.OnKeyListener mInterceptSettingDialogKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // do nothing.
            return false;
        }
    };

    private final SettingDialogListener mSettingDialogListener = new SettingDialogListener() {

        @Override
        public void onOpenSettingDialog(SettingDialogStack sender, boolean isAlreadyOpened,
                boolean isAnimation) {

            // Reopening or switching a dialog while one is already open only reports
            // isAlreadyOpened, so the flag and the state event are sent once per open session.
            if (!isAlreadyOpened) {
                mIsSettingsDialogOpened = true;
                // Opening settings closes the capturing mode selector first, so at most one of the
                // two overlays is reported to the state machine at a time.
                closeCapturingModeSelector();
                mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_OPENED,
                        UiComponentKind.SETTING_DIALOG);
            }
        }

        @Override
        public void onCloseSettingDialog(SettingDialogStack sender) {
            // On close, the shortcut highlight is cleared and the state machine is told before the
            // setting controller re-reads its values, so the tray is refreshed in the standby
            // layout.
            mSettingDialogStack.clearShortcutSelected();
            mIsSettingsDialogOpened = false;
            mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_CLOSED,
                    UiComponentKind.SETTING_DIALOG);
            mSettingController.update();
        }
    };

    /**
     * Mirrors the voice guide's show and hide in mIsVoiceGuideDialogOpened. changeToDialogView
     * checks that flag before it switches to the blank layout for VOICE_GUIDE_WINDOW.
     */
    private VoiceGuideListener mVoiceGuideDialogListener = new VoiceGuideListener() {

        @Override
        public void onShowVoiceGuide() {
            mIsVoiceGuideDialogOpened = true;
            mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_OPENED,
                    UiComponentKind.VOICE_GUIDE_WINDOW);

        }

        @Override
        public void onHideVoiceGuide() {
            mIsVoiceGuideDialogOpened = false;
            mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_CLOSED,
                    UiComponentKind.VOICE_GUIDE_WINDOW);

        }
    };

    private RetouchingModeSelector.StateListener mRetouchingModeSelectorListener = new RetouchingModeSelector.StateListener() {

        @Override
        public void onModeSelected(RetouchingMode mode) {
            mStateMachine.sendEvent(TransmitterEvent.EVENT_ON_RETOUCHING_MODE_CHANGED, mode);
        }

        @Override
        public void onOpened() {
            // mCurrentDisplayingUiComponent still names the overlay that was shown before this
            // selector, so that overlay is closed before the new open is reported. A tap on the
            // front container then closes this selector through the background handler.
            closeCurrentDisplayingUiComponent();
            mLazyInflatedUiComponentContainerFront
                    .setOnTouchListener(mUiComponentBackgroundTouchEventHandler);
            mIsRetouchingModeSelectorOpened = true;
            mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_OPENED,
                    UiComponentKind.RETOUCHING_MODE_SELECTOR_WINDOW);
        }

        @Override
        public void onClosed() {
            // Removing the handler stops the front container from consuming touches once the
            // selector is gone.
            mLazyInflatedUiComponentContainerFront.setOnTouchListener(null);
            mIsRetouchingModeSelectorOpened = false;
            mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_CLOSED,
                    UiComponentKind.RETOUCHING_MODE_SELECTOR_WINDOW);
        }
    };

    /**
     * Set only through setSelfTimerRunning. This class clears it after a capture-button release
     * and never sets it to true itself.
     */
    private boolean mIsSelfTimerRunning = false;

    private class UiComponentBackgroundTouchEventHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motion) {
            // Only ACTION_UP closes the overlay. Down and move events are still consumed, so a tap
            // outside the open selector closes it without reaching the preview beneath.
            switch (motion.getAction()) {
                case MotionEvent.ACTION_UP:
                    closeCurrentDisplayingUiComponent();
                    break;
                default:
                    // do nothing
                    break;
            }
            // Returning true for every action keeps the whole gesture on the background, so
            // nothing under the overlay receives it.
            return true;
        }
    }

    private class OnScreenCaptureButtonStateListener implements OnScreenButtonListener {
        @Override
        public void onDown(OnScreenButton sender, MotionEvent event) {
            mSettingDialogStack.closeDialogs();
            hideBalloonTips();
            // With the self-timer off, a press reports a touch at once. With it on and not yet
            // running, the press sends nothing and onUp starts the timer instead.
            if (!mActivity.getParameterManager().isSelfTimerOn()
                    || isSelfTimerRunning()) {
                mStateMachine.sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, Boolean.TRUE);
            }
        }

        @Override
        public void onUp(OnScreenButton sender, MotionEvent event) {
            // Worked case with the self-timer on: the first press and release sends
            // EVENT_SELFTIMER_START. If the running flag has since been set, the next press sends
            // CAPTURE_BUTTON_TOUCH, and its release sends CAPTURE_BUTTON_RELEASE and clears the
            // flag.
            if (mActivity.getParameterManager().isSelfTimerOn()
                    && !isSelfTimerRunning()) {
                mStateMachine.sendEvent(TransmitterEvent.EVENT_SELFTIMER_START);
            } else {
                mStateMachine.sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_RELEASE,
                        TouchEventSource.PHOTO_BUTTON);
                // Clearing the flag after the release means the next press with the timer on
                // starts a new countdown rather than capturing directly.
                setSelfTimerRunning(false);
            }
        }

        @Override
        public void onMove(OnScreenButton sender, MotionEvent event) {
            // do nothing.
        }

        @Override
        public void onCancel(OnScreenButton sender, MotionEvent event) {
            // The state machine can already be detached by setStateMachine(null) when a cancel
            // arrives, so it is checked for null here only.
            if (mStateMachine != null) {
                mStateMachine.sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_CANCEL);
            }
        }

        @Override
        public void onDispatchDraw(OnScreenButton sender, Canvas canvas) {
            // do nothing.
        }
    }

    private class ViewFinderTouchActionStateListener implements CaptureAreaStateListener {
        @Override
        public void onCaptureAreaTouched(Point point) {
            hideBalloonTips();
        }

        @Override
        public void onCaptureAreaSingleTapUp(Point point) {
        }

        @Override
        public void onCaptureAreaLongPressed(Point point) {
            // A long press starts the retouching before/after comparison, and the matching release
            // in onCaptureAreaReleased sends FALSE to end it.
            mStateMachine.sendEvent(TransmitterEvent.EVENT_ON_RETOUCHING_EFFECT_COMPARING,
                    Boolean.TRUE);
        }

        @Override
        public void onCaptureAreaMoved(Point point) {
        }

        @Override
        public void onCaptureAreaStopped() {
        }

        @Override
        public void onCaptureAreaReleased(Point point) {
            // A release always cancels any touch zoom first, then ends the comparison, whether or
            // not either one was active.
            mStateMachine.sendEvent(TransmitterEvent.EVENT_CANCEL_TOUCH_ZOOM);
            mStateMachine.sendEvent(TransmitterEvent.EVENT_ON_RETOUCHING_EFFECT_COMPARING,
                    Boolean.FALSE);
        }

        @Override
        public void onCaptureAreaCanceled() {
            mStateMachine.sendEvent(TransmitterEvent.EVENT_SCREEN_CLEAR);
        }

        @Override
        public void onCaptureAreaIsReadyToScale() {
            mStateMachine.sendEvent(TransmitterEvent.EVENT_PREPARE_TOUCH_ZOOM);
        }

        @Override
        public void onCaptureAreaScaledUp() {
            // Each scale callback becomes one start/stop pair, so a pinch moves the zoom by
            // whatever a single start event does rather than zooming continuously.
            mStateMachine.sendEvent(TransmitterEvent.EVENT_START_TOUCH_ZOOM_IN);
            mStateMachine.sendEvent(TransmitterEvent.EVENT_STOP_TOUCH_ZOOM);
        }

        @Override
        public void onCaptureAreaScaledDown() {
            mStateMachine.sendEvent(TransmitterEvent.EVENT_START_TOUCH_ZOOM_OUT);
            mStateMachine.sendEvent(TransmitterEvent.EVENT_STOP_TOUCH_ZOOM);
        }
    }

    /**
     * Constructor.
     *
     * @param activity The SelfPortraitActivity instance.
     */
    public SelfPortraitWindow(SelfPortraitActivity activity) {
        super(activity, new DefaultLayoutPatternApplier());

        mActivity = activity;
        // The TextureView goes in at index 0 of the root, beneath everything else, and is fully
        // transparent. Its SurfaceTexture is what getSurfaceTexture returns, and surface
        // preparation waits until that is non-null.
        mTexture = new TextureView(mActivity);
        getBaseLayout().getRootView().addView(mTexture, 0);
        mTexture.setAlpha(0.0f);
        mSurfaceView = new SurfaceView(mActivity);
        // Registering this object as the holder callback routes surfaceCreated, surfaceChanged and
        // surfaceDestroyed here. STATE_FINALIZE unregisters it before dropping the view.
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceBlinderView = new View(mActivity);
        // 0xFF000000 is opaque black. The blinder starts GONE and is placed over the surface in
        // setContentView.
        mSurfaceBlinderView.setBackgroundColor(0xFF000000);
        mSurfaceBlinderView.setVisibility(View.GONE);
        mDialogItemFactory = new SettingDialogItemFactory();
        disableAccessibilityTalkBack();
        // Starts false so the first EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY builds the head-up
        // display.
        mIsSetupHeadupDisplayInvoked = false;
    }

    /**
     * Sets up CameraWindow View.
     */
    public void setContentView() {
        // setup must have attached mSurfaceView to a parent; otherwise the getParent cast on the
        // next line fails.
        this.setup(mSurfaceView);
        // The blinder lies over the surface, in the same container.
        ((ViewGroup) mSurfaceView.getParent()).addView(mSurfaceBlinderView);
        FrameLayout viewFinder = (FrameLayout) this.getActivity().findViewById(
                R.id.preview_overlay_container);
        mViewFinder = viewFinder;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewFinder.getLayoutParams();
        // Phones (non-tablets, per isPreviewAlignLeft) pin the overlay container to the
        // bottom-left; tablets centre it horizontally at the bottom.
        if (isPreviewAlignLeft(mActivity)) {
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        // The gravity was changed on the existing params object, so a layout request is needed for
        // it to take effect.
        viewFinder.requestLayout();
    }

    public SurfaceTexture getSurfaceTexture() {
        return mTexture.getSurfaceTexture();
    }

    /**
     * Sets a CameraStateMachine instance to this window.
     *
     * @param stateMachine A CameraStateMachine instance.
     */
    public void setStateMachine(StateMachineController stateMachine) {
        // A non-null machine is registered for state callbacks. Passing null unregisters the
        // current one before the field is cleared.
        if (stateMachine != null) {
            stateMachine.addOnStateChangedListener(this);
        } else {
            if (mStateMachine != null) {
                mStateMachine.removeOnStateChangedListener(this);
            }
        }
        mStateMachine = stateMachine;
    }

    /**
     * Sets CameraDeviceHandler instance.
     *
     * @param cameraDevice The CameraDeviceHandler instance.
     */
    public void setCameraDevice(CameraDeviceHandler cameraDevice) {
        mCameraDevice = cameraDevice;
    }

    public void setResolution(Resolution value) {
        // The picture size of the chosen resolution is mapped to a surface rectangle, and the
        // surface view is then resized to that rectangle's width and height.
        Rect rect = CameraSize.getSurfaceRect(value.getPictureRect());
        changeSurfaceSize(rect.width(), rect.height());
    }

    /**
     * Changes the surface view's layout params in place and then starts the overlay resync in
     * onSurfaceSizeChanged, which sizes the overlay container to match.
     */
    private void changeSurfaceSize(int width, int height) {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        params.height = height;
        params.width = width;
        mSurfaceView.setLayoutParams(params);
        onSurfaceSizeChanged(width, height);
    }

    private void onSurfaceSizeChanged(int width, int height) {
        // The overlay is hidden while it still has the old size. It becomes visible again only
        // after the resized dimensions have been copied to it.
        mViewFinder.setVisibility(View.INVISIBLE);
        mViewFinder.requestLayout();
        updateFocusRectanglePreviewSize();
        mRunnableUpdateAf = new Runnable() {
            @Override
            public void run() {
                mViewFinder.setVisibility(View.VISIBLE);
                mViewFinder.requestLayout();
            }
        };
        // Without a handler (root view not attached), nothing is posted, and the overlay stays
        // invisible from this call.
        final Handler handler = getBaseLayout().getRootView().getHandler();
        if (handler != null) {
            mRunnableSetPadding = new Runnable() {
                @Override
                public void run() {
                    // Runs on a later message, after the surface view's new layout params have had
                    // a chance to be laid out, and copies its measured width and height onto the
                    // overlay container.
                    mViewFinder.getLayoutParams().width = mSurfaceView.getWidth();
                    mViewFinder.getLayoutParams().height = mSurfaceView.getHeight();
                    mViewFinder.requestLayout();
                    // Showing the overlay is posted again so it happens after the overlay's own
                    // relayout request, not in the same message.
                    handler.post(mRunnableUpdateAf);
                }
            };

            handler.post(mRunnableSetPadding);
        }
    }

    @Override
    public void onStateChanged(CaptureState currentState, Object... objects) {
        onViewFinderStateChanged(currentState, objects);
    }

    /** {@inheritDoc} */
    @Override
    public void onLayoutOrientationChanged(LayoutOrientation orient) {
        super.onLayoutOrientationChanged(orient);
        // LayoutOrientation.Portrait is sent as 1, and any other layout orientation as 2.
        int orientation = orient == LayoutOrientation.Portrait ? 1 : 2;
        mStateMachine.sendEvent(TransmitterEvent.EVENT_ON_ORIENTATION_CHANGED, orientation);
    }

    @Override
    protected void setOrientation(int orientation) {
        super.setOrientation(orientation);

        // Components are created during head-up display setup and some are lazily inflated, so
        // nothing is rotated before then and each one is null-checked.
        if (isHeadUpDisplayReady()) {
            if (mSettingDialogStack != null) {
                mSettingDialogStack.setUiOrientation(orientation);
            }

            if (mAutoReview != null) {
                mAutoReview.setOrientation(orientation);
            }

            if (mIndicators != null) {
                mIndicators.setSensorOrientation(orientation);
            }

            if (mRetouchingModeSelector != null) {
                mRetouchingModeSelector.setSensorOrientation(orientation);
            }

            if (mVoiceGuideView != null) {
                mVoiceGuideView.setSensorOrientation(orientation);
            }

            if (mBalloonTips != null) {
                mBalloonTips.setBalloonTipsOrientation(orientation);
            }
            if (mRetouchingProgressIndicator != null) {
                mRetouchingProgressIndicator.setRotation(RotationUtil.getAngle(orientation));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        onSurfaceAvailableInternal(surfaceHolder, mSurfaceView.getWidth(),
                mSurfaceView.getHeight());
    }

    private void onSurfaceAvailableInternal(SurfaceHolder surfaceHolder, int width, int height) {
        checkSurfaceIsPreparedOrNot(surfaceHolder, width, height);
    }

    private void checkSurfaceIsPreparedOrNot(SurfaceHolder surfaceHolder,
            int width, int height) {
        // With no camera device set, the check does nothing and schedules no retry.
        if (mCameraDevice != null) {
            Rect prevRect = mCameraDevice.getPreviewRect();
            // An empty preview rect is taken to mean the camera is not open yet. Both it and a
            // null texture lead to the retry branch.
            boolean isCameraOpened = !prevRect.isEmpty();
            boolean isTextureAvailable = getSurfaceTexture() != null;
            if (isCameraOpened && isTextureAvailable) {
                mSurfaceHolder = surfaceHolder;
                // The current surface view size is compared, not the width and height passed in.
                // Those are only carried forward into the retry task.
                Rect previewScopeRect = new Rect(0, 0, mSurfaceView.getWidth(),
                        mSurfaceView.getHeight());
                Rect optimalPreviewSize = computePreviewRect(
                        mActivity, prevRect.width(), prevRect.height());
                boolean judgeNearSameSizeResult = isNearSameSize(optimalPreviewSize,
                        previewScopeRect);
                // If the aspect ratios already match to two decimals, the holder is reported as
                // prepared; otherwise the surface is resized, which later triggers surfaceChanged
                // and this check again.
                if (judgeNearSameSizeResult) {
                    notifyOnEvfPrepared(prevRect);
                } else {
                    resizeEvfScope(optimalPreviewSize.width(), optimalPreviewSize.height());
                }
            } else {
                // Each failed attempt posts another attempt 100 ms later. This repeats until the
                // camera and texture are ready or the root view has no handler.
                Handler handler = getBaseLayout().getRootView().getHandler();
                if (handler != null) {
                    handler.postDelayed(new SurfaceAvailableRetryTask(
                            surfaceHolder, width, height), 100);
                }
                // Failure is reported on every attempt, not only the first, so the state machine
                // may receive this event many times before EVF_PREPARED.
                mStateMachine.sendEvent(TransmitterEvent.EVENT_ON_EVF_PREPARATION_FAILED);
            }
        }
    }

    /**
     * Compares the aspect ratios of two rectangles to two decimal places.
     */
    public static final boolean isNearSameSize(Rect rectA, Rect rectB) {
        // Example: 1920x1080 gives 1.7777… and 1280x720 gives 1.7777…, so both become 177 and
        // match. 800x480 gives 1.6666…, which becomes 166 and does not match 177.
        float ratioA = (float) rectA.width() / rectA.height();
        float ratioB = (float) rectB.width() / rectB.height();
        // The int cast truncates rather than rounds, so 1.779 and 1.770 both become 177. A zero
        // height makes the float ratio infinite (or NaN for 0/0), which the cast turns into
        // Integer.MAX_VALUE (or 0).
        return (int) (ratioA * 100) == (int) (ratioB * 100);
    }

    /** {@inheritDoc} */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Size changes, including those caused by resizeEvfScope, run the same readiness check as
        // creation.
        checkSurfaceIsPreparedOrNot(surfaceHolder, width, height);
    }

    private void notifyOnEvfPrepared(Rect previewRect) {
        mStateMachine.sendEvent(TransmitterEvent.EVENT_ON_EVF_PREPARED, mSurfaceHolder);
    }

    private void resizeEvfScope(int width, int height) {
        // Callers in this class first check that the aspect ratio differs from the surface's.
        // Equal dimensions would give equal ratios, so this throw cannot come from them; it fires
        // only if the current size is requested directly.
        if (mSurfaceView.getWidth() == width && mSurfaceView.getHeight() == height) {
            throw new IllegalArgumentException("resizeEvfScope():[Already resized]");
        }

        changeSurfaceSize(width, height);
    }

    private Rect getDisplayRect(Activity act) {
        return CameraSize.getDisplayRect(act);
    }

    /** {@inheritDoc} */
    @Override
    public void surfaceDestroyed(SurfaceHolder surface) {
        // When the surface goes away, the live viewfinder is stopped, since the preview has no
        // target. A missing device is only logged.
        if (mCameraDevice == null) {
            CameraLogger.w(TAG, "CameraDevice has already been released.");
        } else {
            mCameraDevice.stopLiveViewFinder();
        }
    }

    private void setupHeadUpDisplay() {
        // Runs at most once per resume. pauseView resets the flag so the head-up display is
        // rebuilt after the next resume.
        if (!mIsSetupHeadupDisplayInvoked) {
            // Blocks until the async inflation finishes. The map stays set if this attempt is
            // deferred, so the retry can still use the prebuilt views.
            joinInflateTask();

            // Setup goes ahead if the layout is already ready, or if the surface has reached a
            // landscape or square shape (width at least height); otherwise it is retried after 100
            // ms.
            if (isHeadUpDisplayReady()
                    || mSurfaceView.getWidth() >= mSurfaceView.getHeight()) {
                // Readiness is captured before requestSetupHeadUpDisplay changes it. The
                // viewfinder items are therefore inflated only when the display was not ready
                // before this call.
                boolean isHeadUpDisplayReady = isHeadUpDisplayReady();
                this.requestSetupHeadUpDisplay();
                if (!isHeadUpDisplayReady) {
                    // Add ViewFinder items on the not ready case.
                    View previewOverlayContainer = LayoutInflater.from(mActivity).inflate(
                            R.layout.viewfinder_items, null);
                    getBaseLayout().addPreviewOverlay(previewOverlayContainer);
                }

                // Order matters. The front container must exist before selectors install touch
                // handlers on it; the retouching selector window must exist before the controller
                // built around it; shortcut tray, auto review and that window read the inflate
                // map, which clearInflateTask empties at the end.
                setupLazyInflatedUiComponentContainerFront();
                setupShortcutTray();
                setupContentsView();
                setupFocusRectangles();
                setupCaptureArea();
                setupOnScreenCaptureButton();
                setupCapturingModeSelectorButton();
                setupBalloonTips();
                setupRetouchingModeSelectorWindow();
                setupAutoReview();
                setupRetouchingModeSelector();
                setupIndicators();

                // Orientation is applied after every component exists, because setOrientation
                // skips any that are still null.
                setOrientation(getBaseLayout().getCurrentOrientation());
                changeToSetupStateLayout();
                Handler handler = getBaseLayout().getRootView().getHandler();
                // PostUiInflatedTask is posted rather than run here, so it runs after the views
                // just added have had a layout pass.
                if (handler != null) {
                    handler.post(mPostUiInflatedTask);
                }
                mStateMachine.sendStaticEvent(
                        StaticEvent.EVENT_ON_HEAD_UP_DISPLAY_INITIALIZED);

                mFeedbackContextView =
                        (FeedbackContextView) mActivity.findViewById(R.id.capture_feedback_animation);
                // From here on the setup methods find no prebuilt views; later lazy setup such as
                // setupVoiceGuideView inflates its own.
                clearInflateTask();
                mIsSetupHeadupDisplayInvoked = true;
            } else {
                // Surface is still in portrait shape; retry later.
                mActivity.postDelayedEvent(new ReTrySetupHeadUpDisplayTask(), 100);
            }
        }
    }

    class ReTrySetupHeadUpDisplayTask implements Runnable {

        @Override
        public void run() {
            // The retry goes back through the state machine rather than calling setupHeadUpDisplay
            // directly. It does nothing if the machine was detached in the meantime.
            if (mStateMachine != null) {
                mStateMachine.sendEvent(
                        TransmitterEvent.EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY);
            }
        }
    }

    class PostUiInflatedTask implements Runnable {
        @Override
        public void run() {
            // Reads the on-screen visible rectangle of the contents container once it has been
            // laid out.
            setupAnimations();
        }
    }

    private void changeToSetupStateLayout() {
        // true resets focus to everything except a touch focus. The balloon tips are then shown if
        // they are enabled in the database.
        changeToIdleView(true);
        showBalloonTips();
    }

    private void setupLazyInflatedUiComponentContainerFront() {
        if (mLazyInflatedUiComponentContainerFront == null) {
            mLazyInflatedUiComponentContainerFront = (FrameLayout)
                    mActivity.findViewById(
                            R.id.lazy_inflated_ui_component_container_front);
        }
    }

    private void setupFocusRectangles() {
        if (mFocusRectangles == null) {
            mFocusRectangles = new FocusRectangles(mActivity, mStateMachine, this);
        }
        // Face touch capture is always disabled here, and the smile-capture setting and display
        // rect are refreshed on every setup.
        mFocusRectangles.disableFaceTouchCapture();
        mFocusRectangles.setSmileCapture(mActivity.getParameterManager().getSmileCapture());
        mFocusRectangles.setDisplayRect(getDisplayRect(mActivity));
        updateFocusRectanglePreviewSize();
    }

    private void setupCaptureArea() {
        if (mViewFinderCaptureArea == null) {
            mViewFinderCaptureArea = (CaptureArea) mActivity.findViewById(
                    R.id.viewfinder_capture);
        }
        // A new state listener instance is installed on each setup, replacing any previous one.
        updateViewFinderCaptureAreaTouchEventHandling();
    }

    private void updateViewFinderCaptureAreaTouchEventHandling() {
        mViewFinderCaptureArea.setCaptureAreaStateListener(new ViewFinderTouchActionStateListener());
    }

    private void setupOnScreenCaptureButton() {
        OnScreenButtonListener photo = new OnScreenCaptureButtonStateListener();
        // Only the capture button is used: it becomes the main button with no sub button, and
        // presses reach OnScreenCaptureButtonStateListener.
        getBaseLayout().getOnScreenButtonGroup().setListener(ButtonType.CAPTURE, photo);
        getBaseLayout().getOnScreenButtonGroup().setMain(ButtonType.CAPTURE);
        getBaseLayout().getOnScreenButtonGroup().setSub(ButtonType.NONE);
    }

    private void setupContentsView() {
        // The contents view controller is passed with a static event, so the state machine gets it
        // during every head-up display setup.
        mStateMachine.sendStaticEvent(StaticEvent.EVENT_ON_CONTENTS_VIEW_INITIALIZED,
                getBaseLayout().getContentsViewController());
    }

    public void setupShortcutTray() {
        if (mSettingDialogStack == null) {
            ListView settingShortcutItems = null;
            // Uses the prebuilt shortcut list if the async inflation produced one; otherwise null
            // is passed and the dialog stack handles the missing list.
            if (mInflateItemMap != null) {
                settingShortcutItems = (ListView) mInflateItemMap
                        .get(LayoutAsyncInflater.InflateItem.SETTING_SHORTCUT_ITEMS);
            }
            mSettingDialogStack = new SettingDialogStack(
                    mActivity,
                    mSettingDialogListener,
                    (ViewGroup) this.getActivity().findViewById(R.id.left_container),
                    (FrameLayout) this.getActivity().findViewById(R.id.setting_container),
                    settingShortcutItems);
            mSettingController = new SettingController(mActivity, mDialogItemFactory,
                    mSettingDialogStack);
        }

        // Runs on every setup, not only on creation, so a resumed screen starts with no
        // highlighted shortcut and current setting values.
        mSettingDialogStack.clearShortcutSelected();
        mSettingController.update();

        // The interceptor returns false, so keys continue to normal handling while a setting
        // dialog has focus.
        mSettingDialogStack.setOnInterceptKeyListener(mInterceptSettingDialogKeyListener);
    }

    private void setupIndicators() {
        if (mIndicators == null) {
            mIndicators = (Indicators) LayoutInflater.from(mActivity)
                    .inflate(R.layout.camera_indicators, null);
            getBaseLayout().addTopIndicator(mIndicators);
        }
        // Indicators are refreshed from the parameter manager on every setup, even when the
        // indicator view is reused.
        setSelfTimerIndicator(mActivity.getParameterManager().getSelfTimer());
        setSmileCaptureIndicator(mActivity.getParameterManager().getSmileCapture());

        if (mRetouchingProgressIndicator == null) {
            mRetouchingProgressIndicator =
                    (ProgressBar) mActivity.findViewById(R.id.photo_retouching_progressbar);
        }
    }

    public void showRetouchingIndicator() {
        if (mRetouchingProgressIndicator != null) {
            mRetouchingProgressIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideRetouchingIndicator() {
        if (mRetouchingProgressIndicator != null) {
            mRetouchingProgressIndicator.setVisibility(View.GONE);
        }
    }

    public void showVoiceGuide(Size size, PortraitNaviEngine engine) {
        if (mVoiceGuideView != null) {
            mVoiceGuideView.show(size, engine);
            mVoiceGuideView.setSensorOrientation(this.getBaseLayout().getCurrentOrientation());
        }
    }

    public void hideVoiceGuide() {
        if (mVoiceGuideView != null) {
            // The voice guide engine is detached from the state machine before the view is
            // cancelled.
            mStateMachine.setVoiceGuideEngine(null);
            mVoiceGuideView.cancel();
        }
    }

    private void setupVoiceGuideView() {
        // On devices without voice guide support, the view is never created, and every voice-guide
        // call below is skipped by its null check.
        if (SFManager.isVoiceGuideSupported(mActivity)) {
            if (mVoiceGuideView == null) {
                // Runs from the lazy initialization event. If that comes after setupHeadUpDisplay
                // has cleared the map, the view is inflated here synchronously.
                if (mInflateItemMap != null) {
                    mVoiceGuideView = (VoiceGuideView) mInflateItemMap
                            .get(LayoutAsyncInflater.InflateItem.VOICE_GUIDE_WINDOW);
                }
                if (mVoiceGuideView == null) {
                    mVoiceGuideView = (VoiceGuideView) LayoutInflater.from(mActivity).inflate(
                            R.layout.voice_guide, null);
                }
                // The view is added to the self-portrait items container, so it exists only after
                // the viewfinder items layout has been inflated into the head-up display.
                RelativeLayout selfPortraitPreviewLayerContainer =
                        (RelativeLayout) mActivity.findViewById(R.id.self_portrait_viewfinder_items);
                selfPortraitPreviewLayerContainer.addView(mVoiceGuideView);
                mVoiceGuideView.init(mStateMachine, mActivity);
                mVoiceGuideView.setListener(mVoiceGuideDialogListener);
            }
        } else {
            CameraLogger.e(TAG, "VoiceGuide is not supported on the device.");
        }
    }

    private Rect getSurfaceRect() {
        Rect rect = new Rect(mSurfaceView.getLeft(), mSurfaceView.getTop(),
                mSurfaceView.getRight(), mSurfaceView.getBottom());
        return rect;
    }

    private void setupAnimations() {
        Rect dstRect = new Rect();
        View v = getBaseLayout().getRootView();
        // getGlobalVisibleRect fills dstRect with the container's visible area in screen
        // coordinates.
        v.findViewById(R.id.contents_container).getGlobalVisibleRect(dstRect);
    }

    private void resumeView() {
        // Base resume and dialog cleanup need the built head-up display. The mode-selector flag is
        // reset in every case, since that selector does not survive a pause.
        if (isHeadUpDisplayReady()) {
            this.resume();
            if (mSettingDialogStack != null) {
                mSettingDialogStack.clearShortcutSelected();
                if (mIsSettingsDialogOpened) {
                    mSettingDialogStack.closeDialogs();
                }
            }
            if (mRetouchingModeSelector != null) {
                mRetouchingModeSelector.resume();
            }
        }
        // A resume never starts with the capturing mode selector marked open.
        mIsCapturingModeSelectorOpened = false;
    }

    private void pauseView() {
        this.pause();
        hideRetouchingIndicator();
        if (mSettingDialogStack != null
                && isSettingsDialogOpened()) {
            mSettingDialogStack.closeDialogs();
        }
        // The retouching selector is closed only when it is the overlay the state machine last
        // reported as shown.
        if (mCurrentDisplayingUiComponent == UiComponentKind.RETOUCHING_MODE_SELECTOR_WINDOW) {
            mRetouchingModeSelector.closeDialog();
        }
        if (mRetouchingModeSelector != null) {
            mRetouchingModeSelector.pause();
        }

        // Any pending async inflation is shut down and the flag is cleared, so the next head-up
        // display setup after resume starts again from scratch.
        clearInflateTask();

        mIsSetupHeadupDisplayInvoked = false;
    }

    private void getDownHeadUpDisplay() {
        // Teardown runs only if the head-up display was built. Each released component is set to
        // null so a later setup recreates it.
        if (isHeadUpDisplayReady()) {
            View v = this.getActivity().findViewById(R.id.preview_overlay_container);
            if (null != v) {
                ViewGroup vg = (ViewGroup) v;
                vg.removeAllViews();
            }
            Handler handler =
                    this.getBaseLayout().getRootView().getHandler();
            if (handler != null) {
                // Removing the stored runnables keeps a pending resize step from touching the
                // overlay after its children are removed.
                handler.removeCallbacks(mRunnableSetPadding);
                handler.removeCallbacks(mRunnableUpdateAf);
            }
            // The touch handler is detached before the container reference is dropped, so the
            // container does not keep consuming touches.
            mLazyInflatedUiComponentContainerFront.setOnTouchListener(null);
            mLazyInflatedUiComponentContainerFront = null;
            mFocusRectangles.release();
            mFocusRectangles = null;
            if (mViewFinderCaptureArea != null) {
                mViewFinderCaptureArea.setCaptureAreaStateListener(null);
                mViewFinderCaptureArea.release();
                mViewFinderCaptureArea = null;
            }
            mIndicators.release();
            mIndicators = null;
            if (mVoiceGuideView != null) {
                mVoiceGuideView.release();
                mVoiceGuideView = null;
            }
            mFeedbackContextView.release();
            mFeedbackContextView = null;
            mWindowCover = null;
            mAutoReview = null;
            if (mRetouchingModeSelector != null) {
                mRetouchingModeSelector.removeStateListener(mRetouchingModeSelectorListener);
                mRetouchingModeSelector.release();
                mRetouchingModeSelector = null;
            }
            mFaceBeautyAnimationLayer = null;
            if (mBalloonTips != null) {
                mBalloonTips.releaseBalloonTips();
                mBalloonTips = null;
            }
        }
    }

    private void onViewFinderStateChanged(CaptureState currentState, Object... objects) {
        switch (currentState) {
            case STATE_INTERMEDIATE:
                closeCurrentDisplayingUiComponent();
                hideSurfaceView();
                break;
            case STATE_RESUME:
                resumeView();
                mSurfaceView.setVisibility(View.VISIBLE);
                break;
            case STATE_PHOTO_STANDBY:
                mCurrentDisplayingUiComponent = null;
                changeToIdleView(false);
                // System UI is dimmed on return to standby unless the payload says the zoom bar is
                // the source. A missing or empty payload counts as not the zoom bar.
                if (objects == null || objects.length == 0
                        || (UiComponentKind) objects[0] != UiComponentKind.ZOOM_BAR) {
                    requestToDimSystemUi();
                }
                break;
            case STATE_PHOTO_ZOOMING:
            case STATE_PHOTO_ZOOMING_IN_TOUCH:
                changeToPhotoZoomingView();
                break;
            case STATE_PHOTO_STANDBY_DIALOG:
                // This state requires objects[0] to be the UiComponentKind being shown. It becomes
                // the current component and selects the layout in changeToDialogView.
                mCurrentDisplayingUiComponent = (UiComponentKind) objects[0];
                changeToDialogView(mCurrentDisplayingUiComponent);
                requestToRecoverSystemUi();
                break;
            case STATE_PHOTO_AF_SEARCH:
            case STATE_PHOTO_AF_SEARCH_IN_TOUCH:
                requestToDimSystemUi();
                changeToFocusSearchView();
                break;
            case STATE_PHOTO_AF_DONE:
            case STATE_PHOTO_AF_DONE_IN_TOUCH:
                // objects[0] must be the Boolean autofocus result, which is passed to the focus
                // rectangles.
                changeToFocusDoneView((Boolean) objects[0]);
                break;
            case STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE:
                changeToCaptureWaitForAfDoneView();
                break;
            case STATE_PHOTO_CAPTURE:
                changeToCaptureView();
                break;
            case STATE_PHOTO_STORE:
                getBaseLayout().showContentsViewController();
                break;
            case STATE_PAUSE:
                // Pausing hides the blinder and the surface before the components are paused and
                // the blank layout is applied.
                hideTakePictureFeedbackView();
                mSurfaceView.setVisibility(View.GONE);
                pauseView();
                changeToPauseView();
                break;
            case STATE_WARNING:
                if (mFocusRectangles != null) {
                    mFocusRectangles.clearAllFocus();
                }
                changeToIdleView(false);
                break;
            case STATE_FINALIZE:
                // The holder callback is removed before the view is dropped, so no later surface
                // callback reaches this object. After this, methods that use mSurfaceView must not
                // be called.
                mSurfaceView.getHolder().removeCallback(this);
                mSurfaceView = null;
                hideTakePictureFeedbackView();
                mSurfaceBlinderView = null;
                getDownHeadUpDisplay();
                break;
            default:
                break;
        }
    }

    private void changeToIdleView(boolean isResetFocusPositionNeeded) {
        changeLayoutTo(LayoutPattern.PREVIEW);
        if (isHeadUpDisplayReady()) {
            // Callers pass true after setup to reset focus marks, and false when returning from a
            // dialog or warning, so the rectangles only learn that an overlay was removed.
            if (isResetFocusPositionNeeded) {
                mFocusRectangles.clearExceptTouchFocus();
            } else {
                mFocusRectangles.onUiComponentRemoved();
            }
            getBaseLayout().showLeftIconContainer();
            getBaseLayout().showBottomIndicator();

            setSelfTimerIndicator(mActivity.getParameterManager().getSelfTimer());
        }
    }

    public void showBlankScreen() {
        // The cover is inflated once and reused. If the activity has no layout inflater, nothing
        // is shown.
        if (mWindowCover == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            if (inflater == null) {
                return;
            }

            mWindowCover = inflater.inflate(R.layout.camera_window_cover, null);

            Window window = mActivity.getWindow();
            WindowManager.LayoutParams coverParams = window.getAttributes();
            // The cover is added with the window's own attributes as its layout params, over the
            // existing content view.
            window.addContentView(mWindowCover, coverParams);
        }
        mWindowCover.setVisibility(View.VISIBLE);
    }

    public void hideBlankScreen() {
        if (mWindowCover != null) {
            // The cover is made invisible but kept, so the next showBlankScreen only flips its
            // visibility.
            if (mWindowCover.getVisibility() == View.VISIBLE) {
                mWindowCover.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void changeToPauseView() {
        changeLayoutTo(LayoutPattern.BLANK);
        if (isHeadUpDisplayReady()) {
            mFocusRectangles.clearAllFocus();
            closeReviewWindow();
        }
    }

    private void changeToPhotoFocusView() {
        if (isHeadUpDisplayReady()) {

            getBaseLayout().hideLeftIconContainer();
        }
    }

    private void changeToFocusSearchView() {
        changeLayoutTo(LayoutPattern.FOCUS_SEARCHING);
        if (isHeadUpDisplayReady()) {
            changeToPhotoFocusView();
            // Autofocus rectangles are only animated for cameras other than the front-facing one.
            if (mCameraDevice.getCameraDeviceId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFocusRectangles.onAutoFocusStarted();
            }
        }
    }

    private void changeToFocusDoneView(Boolean success) {
        changeLayoutTo(LayoutPattern.FOCUS_DONE);
        if (isHeadUpDisplayReady()) {
            changeToPhotoFocusView();
            if (mCameraDevice.getCameraDeviceId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFocusRectangles.onAutoFocusDone(success);
            }
        }
    }

    private void changeToCaptureWaitForAfDoneView() {
        changeLayoutTo(LayoutPattern.CAPTURE);
        if (!isHeadUpDisplayReady()) {
            //Do nothing.
        }
    }

    private void changeToCaptureView() {
        // A capture with auto review OFF keeps the capture layout. Any other setting, including an
        // unset one, blanks the layout.
        if (getAutoReviewSetting() == AutoReview.OFF) {
            changeLayoutTo(LayoutPattern.CAPTURE);
        } else {
            changeLayoutTo(LayoutPattern.BLANK);
        }
        if (!isHeadUpDisplayReady()) {
            //Do nothing.
        }
    }

    private void changeToPhotoZoomingView() {
        changeLayoutTo(LayoutPattern.ZOOMING);
        if (isHeadUpDisplayReady()) {
            getBaseLayout().hideLeftIconContainer();
        }
    }

    private void changeToDialogView(UiComponentKind kind) {
        if (isHeadUpDisplayReady()) {
            mFocusRectangles.onUiComponentOverlaid();
            hideBalloonTips();
            switch (kind) {
                case SETTING_DIALOG:
                    // The settings layout is applied only if the stack really has a dialog open,
                    // so a late state callback after the dialog closed does not switch layouts.
                    if (mSettingDialogStack.isDialogOpened()) {
                        changeLayoutTo(LayoutPattern.SETTING);
                    }
                    break;
                case CAPTURE_MODE_SELECTOR_WINDOW:
                    if (isCapturingModeSelectorOpened()) {
                        changeLayoutTo(LayoutPattern.MODE_SELECTOR);
                        getBaseLayout().hideLeftIconContainer();
                    }
                    break;

                case VOICE_GUIDE_WINDOW:
                    if (isVoiceGuideDialogOpened()) {
                        changeLayoutTo(LayoutPattern.BLANK);
                        getBaseLayout().hideLeftIconContainer();
                    }
                    break;

                // Unlike the other kinds, the retouching selector blanks the layout without
                // checking its open flag. REVIEW_WINDOW and the remaining kinds only get the focus
                // and balloon-tip changes above.
                case RETOUCHING_MODE_SELECTOR_WINDOW:
                    changeLayoutTo(LayoutPattern.BLANK);
                    getBaseLayout().hideLeftIconContainer();
                    break;

                default:
                    break;
            }
        }
    }

    public void startSelftimer() {
        hideBalloonTips();
        // The capturing mode button exists only once the head-up display is ready. The other hides
        // are called regardless.
        if (this.getBaseLayout().isHeadUpDisplayReady()) {
            this.getBaseLayout().getCapturingModeButton().setVisibility(View.INVISIBLE);
        }
        this.getBaseLayout().hideContentsViewController();
        this.getBaseLayout().hideLeftIconContainer();
        this.getBaseLayout().hideBottomIndicator();
        if (mIndicators != null) {
            mIndicators.hideSelfTimerIndicator();
        }
    }

    public void cancelSelftimer() {
        changeToIdleView(false);
    }

    private void closeCurrentDisplayingUiComponent() {
        // Only settings, mode selector, voice guide and retouching selector have close paths here;
        // other kinds are left as they are.
        if (mCurrentDisplayingUiComponent != null) {
            switch (mCurrentDisplayingUiComponent) {
                case SETTING_DIALOG:
                    closeSettingDialog();
                    break;
                case CAPTURE_MODE_SELECTOR_WINDOW:
                    closeCapturingModeSelector();
                    break;
                case VOICE_GUIDE_WINDOW:
                    hideVoiceGuide();
                    break;
                case RETOUCHING_MODE_SELECTOR_WINDOW:
                    closeRetouchingModeSelector();
                    break;
                default:
                    break;
            }
        }
    }

    public void closeRetouchingModeSelector() {
        if (mRetouchingModeSelector != null) {
            mRetouchingModeSelector.closeDialog();
        }
    }

    private void updateFocusRectanglePreviewSize() {
        // Without current camera parameters, nothing is updated.
        Parameters params = mStateMachine.getCurrentCameraParameters(true);
        if (params == null) {
            return;
        }

        if (isHeadUpDisplayReady() && mFocusRectangles != null) {
            CameraDeviceHandler camera = CameraDeviceHandler.getInstance();
            Rect pictureRect = camera.getPreviewRect();
            // The surface rect is derived from the preview aspect ratio: a 1280x720 preview passes
            // 1.777… to the resolver.
            Rect surfaceRect =
                    LayoutDependencyResolver.getSurfaceRect(mActivity,
                            (float) pictureRect.width() / (float) pictureRect.height());
            boolean frontCamera = camera.getCameraDeviceId()
                    == Camera.CameraInfo.CAMERA_FACING_FRONT;

            // PositionConverter is a shared singleton, so this call changes the mapping between
            // preview and surface coordinates for every caller that uses it.
            PositionConverter.getInstance().init(
                    frontCamera,
                    camera.getDisplayOrientation(),
                    surfaceRect,
                    pictureRect);

            PositionConverter.getInstance().setSurfaceSize(
                    surfaceRect.width(), surfaceRect.height());
            PositionConverter.getInstance().setPreviewSize(
                    pictureRect.width(), pictureRect.height());

            mFocusRectangles.updateDevicePreviewSize(pictureRect.width(), pictureRect.height());
            mFocusRectangles.clearExceptTouchFocus();
        }
    }

    public void sendViewUpdateEvent(ViewUpdateEvent updateEvent, Object... objects) {
        switch (updateEvent) {
            case EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY:
                setupHeadUpDisplay();
                break;
            case EVENT_REQUEST_RESIZE_EVF_SCOPE:
                // Recomputes the target surface from the preview aspect and resizes only when the
                // ratios differ at two decimals. That guard also keeps resizeEvfScope from
                // throwing.
                if (mActivity != null && mCameraDevice != null) {
                    Rect optimalPreviewSize =
                            LayoutDependencyResolver.getSurfaceRect(mActivity,
                                    (float) mCameraDevice.getPreviewRect().width()/
                                    (float) mCameraDevice.getPreviewRect().height());
                    int width = optimalPreviewSize.width();
                    int height = optimalPreviewSize.height();
                    Rect previewScopeRect =
                            new Rect(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
                    if (!isNearSameSize(optimalPreviewSize, previewScopeRect)) {
                        resizeEvfScope(width, height);
                    }
                }
                break;
            case EVENT_REQUEST_CHECK_SURFACE_PREPARED:
                break;
            case EVENT_REQUEST_HIDE_SURFACE:
                // Hide and show act on the blinder, not on the surface view, so the preview
                // surface keeps running underneath.
                if (mSurfaceBlinderView != null) {
                    mSurfaceBlinderView.setVisibility(View.VISIBLE);
                }
                break;
            case EVENT_REQUEST_SHOW_SURFACE:
                if (mSurfaceBlinderView != null) {
                    mSurfaceBlinderView.setVisibility(View.INVISIBLE);
                }
                break;

            case EVENT_REQUEST_HIDE_REMAIN_INDICATOR:
                if (getBaseLayout().getLowMemoryIndicator() != null) {
                    getBaseLayout().getLowMemoryIndicator().setIndicated(false);
                }
                break;
            case EVENT_REQUEST_SHOW_REMAIN_INDICATOR:
                if (getBaseLayout().getLowMemoryIndicator() != null) {
                    getBaseLayout().getLowMemoryIndicator().setIndicated(true);
                }
                break;
            case EVENT_REQUEST_SHOW_RETOUCHING_PROGRESS_INDICATOR:
                showRetouchingIndicator();
                break;
            case EVENT_REQUEST_HIDE_RETOUCHING_PROGRESS_INDICATOR:
                hideRetouchingIndicator();
                break;
            case EVENT_ON_FACE_DETECTION_STARTED:
                mFocusRectangles.startFaceDetection();
                break;
            case EVENT_ON_FACE_DETECTED:
                FaceDetectionResult faceResult = (FaceDetectionResult) objects[0];
                onFaceDetected(faceResult);
                break;
            case EVENT_ON_FOCUS_POSITION_SELECTED:
                break;
            case EVENT_ON_FOCUS_POSITION_RELEASED:
                mFocusRectangles.clearAllFocus();
                break;
            case EVENT_ON_FOCUS_POSITION_RELEASED_EXCEPT_FACE:
                mFocusRectangles.clearAllFocusExceptFace();
                break;
            case EVENT_ON_ORIENTATION_CHANGED:
                setOrientation((Integer) objects[0]);
                break;
            case EVENT_ON_AF_CANCELED:
                mFocusRectangles.onAutoFocusCanceled();
                break;
            case EVENT_ON_SHUTTER_DONE:
                // The base class handles the shutter first; then every focus mark except a touch
                // focus is cleared.
                super.onShutterDone();
                mFocusRectangles.clearExceptTouchFocus();
                break;
            case EVENT_UPDATE_DIALOGS:
                mCurrentDisplayingUiComponent = (UiComponentKind) objects[0];
                updateUiComponent(mCurrentDisplayingUiComponent);
                break;
            case EVENT_CLOSE_DIALOGS:
                closeCurrentDisplayingUiComponent();
                break;
            case EVENT_ON_ZOOM_CHANGED:
                Parameters params = mStateMachine.getCurrentCameraParameters(false);
                // Without parameters, the maximum zoom is taken as 0. The zoom bar is updated only
                // if one exists.
                int maxZoom = params == null ? 0 : params.getMaxZoom();
                int currentZoom = (Integer) objects[0];
                Zoombar zoomBar = this.getBaseLayout().getZoomBar();
                if (zoomBar != null) {
                    zoomBar.updateZoombarType(Zoombar.Type.NORMAL);
                    this.onZoomChanged(currentZoom, maxZoom);
                }
                break;
            case EVENT_REQUEST_SHOW_AUTO_REVIEW:
                this.openReviewWindow((Uri) objects[0], (TakenStatus) objects[1]);
                break;
            case EVENT_REQUEST_CAPTURE_FEEDBACK_ANIMATION:
                startCaptureFeedbackAnimation((FeedbackFactory.Type) objects[0]);
                break;
            case EVENT_REQUEST_SET_EARLY_THUMBNAIL:
                setEarlyThumbnailView((View) objects[0]);
                break;
            case EVENT_REQUEST_REMOVE_EARLY_THUMBNAIL:
                removeEarlyThumbnailView();
                break;
            case EVENT_REQUEST_EARLY_THUMBNAIL_INSERT_ANIMATION:
                int requestId = (Integer) objects[0];
                // objects[0] must be the Integer request id. A second argument selects the
                // overload that takes an AnimationListener.
                if (objects.length > 1) {
                    AnimationListener listener = (AnimationListener) objects[1];
                    startEarlyThumbnailInsertAnimation(requestId, listener);
                } else {
                    startEarlyThumbnailInsertAnimation(requestId);
                }
                break;
            case EVENT_ON_LAZY_INITIALIZATION_TASK_RUN:
                onLazyInitializationTaskRun();
                break;

            default:
                break;
        }
    }

    private void onLazyInitializationTaskRun() {
        // The capturing mode selector and the voice guide are set up on this deferred event rather
        // than during head-up display setup.
        setupCapturingModeSelector();
        setupVoiceGuideView();
    }

    private void onFaceDetected(FaceDetectionResult result) {
        if (isHeadUpDisplayReady()) {
            mFocusRectangles.onFaceDetected(result);
        }
    }

    /**
     * @See ViewFinder#onOpenCapturingModeSelector
     */
    @Override
    protected void onOpenCapturingModeSelector() {
        closeSettingDialog();
        // Settings are closed first, and the background handler makes a tap outside the selector
        // close it.
        mLazyInflatedUiComponentContainerFront
                .setOnTouchListener(mUiComponentBackgroundTouchEventHandler);
        mIsCapturingModeSelectorOpened = true;
        mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_OPENED,
                UiComponentKind.CAPTURE_MODE_SELECTOR_WINDOW);
    }

    @Override
    public void onCloseCapturingModeSelector() {
        mIsCapturingModeSelectorOpened = false;
        mLazyInflatedUiComponentContainerFront.setOnTouchListener(null);
        mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_CLOSED,
                UiComponentKind.CAPTURE_MODE_SELECTOR_WINDOW);
    }

    public void onModeSelect(String modeName) {
        this.closeCapturingModeSelector();
        // Every mode selected here closes the selector and is logged as unsupported; no mode
        // switch follows.
        CameraLogger.e(TAG, "The specified mode is not supported. mode:" + modeName);
    }

    public void onModeFinish() {
        this.closeCapturingModeSelector();
        // The surface is hidden before finish so the preview is not shown while the activity
        // closes.
        this.hideSurfaceView();
        mActivity.finish();
    }

    private void hideTakePictureFeedbackView() {
        if (mSurfaceBlinderView != null) {
            mSurfaceBlinderView.setVisibility(View.INVISIBLE);
        }
    }

    public int getOrientation() {
        return this.getBaseLayout().getCurrentOrientation();
    }

    private void setupCapturingModeSelectorButton() {
        if (this.getBaseLayout().isHeadUpDisplayReady()) {
            // The current mode label uses the fixed name "Selfportrait" with the portrait icon and
            // short text resource.
            CapturingModeButtonAttributes capturingMode =
                    new CapturingModeButtonAttributes(
                            "Selfportrait",
                            R.drawable.cam_cap_mode_portrait_icn,
                            R.string.cam_strings_capturing_mode_selfportrait_short_txt);
            this.getBaseLayout().getCapturingModeButton()
                    .setCurrentCapturingMode(capturingMode);
        }
    }

    private void setupRetouchingModeSelector() {
        if (this.getBaseLayout().isHeadUpDisplayReady()) {
            View container = getActivity().getLayoutInflater()
                    .inflate(R.layout.retouching_mode_selector_button, null);
            getBaseLayout().addBottomIndicator(container);
            getBaseLayout().showBottomIndicator();
            // The button is looked up and set up only the first time; later calls reuse the stored
            // button.
            if (mRetouchingModeButton == null) {
                mRetouchingModeButton = (RetouchingModeButton) container
                        .findViewById(R.id.retouching_mode_selector_button);
                mRetouchingModeButton.setup(R.drawable.cam_change_style_indicate_icon);
            }

            // Any previous controller is paused and released before a new one is built, so only
            // one selector controller is registered at a time.
            if (mRetouchingModeSelector != null) {
                mRetouchingModeSelector.pause();
                mRetouchingModeSelector.release();
                mRetouchingModeSelector = null;
            }

            RetouchingEngineHandler handler = mActivity.getRetouchingEngineHandler();
            // Each rebuilt controller starts from the engine's default retouching mode.
            RetouchingMode mode = handler.getDefaultRetouchingMode();
            mRetouchingModeSelector = new RetouchingModeSelectorController(
                    mActivity,
                    mode,
                    mRetouchingModeButton,
                    mRetouchingModeSelectorWindow);
            mRetouchingModeSelector.addStateListener(mRetouchingModeSelectorListener);
            mRetouchingModeSelector.setSensorOrientation(getOrientation());
            mRetouchingModeSelector.setSelectorButtonVisibility(View.VISIBLE);
        }
    }

    public AutoReview getAutoReviewSetting() {
        return mAutoReviewSetting;
    }

    public void setAutoReviewSetting(AutoReview value) {
        mAutoReviewSetting = value;
        setAutoReviewDuration(mAutoReviewSetting);
    }

    private void setupAutoReview() {
        if (mAutoReview == null) {
            // A prebuilt view from the async inflation is used if present, with normal inflation
            // as the fallback.
            if (mInflateItemMap != null) {
                mAutoReview = (AutoReviewWindow) mInflateItemMap
                        .get(LayoutAsyncInflater.InflateItem.AUTO_REVIEW);
            }
            if (mAutoReview == null) {
                mAutoReview = (AutoReviewWindow) LayoutInflater.from(mActivity).inflate(
                        R.layout.auto_review, null);
            }
            getBaseLayout().addLazyInflatedUiComponentFullScreen(mAutoReview);

            // Align AutoReview to the left
            ((FrameLayout.LayoutParams) mAutoReview.getLayoutParams()).gravity = Gravity.LEFT;
        }

        // Synchronize AutoReview setting after layout is prepared
        mAutoReviewSetting = mActivity.getParameterManager().getAutoReview();
        setAutoReviewDuration(mAutoReviewSetting);
    }

    private void setupRetouchingModeSelectorWindow() {
        if (mRetouchingModeSelectorWindow == null) {
            if (mInflateItemMap != null) {
                mRetouchingModeSelectorWindow =
                        (FrameLayout) mInflateItemMap
                                .get(LayoutAsyncInflater.InflateItem.RETOUCHING_MODE_SELECTOR);
            }
            if (mRetouchingModeSelectorWindow == null) {
                mRetouchingModeSelectorWindow = (FrameLayout) LayoutInflater.from(mActivity)
                        .inflate(R.layout.retouching_mode_selector, null);
            }
            getBaseLayout().addLazyInflatedUiComponentFullScreen(
                    mRetouchingModeSelectorWindow);
        }
    }

    private void setupBalloonTips() {
        if (mBalloonTips == null) {
            View container = mActivity.getLayoutInflater().inflate(
                    R.layout.retouching_mode_ballontips, null);
            mBalloonTips = (BalloonTips)
                    container.findViewById(R.id.balloon_tips_for_selfportrait_base);
            mBalloonTips.setTitleText(R.string.cam_strings_balloon_tips_styleselector_title_txt);
            mBalloonTips.setContentsText(R.string.cam_strings_balloon_tips_styleselector_txt);

            int horizontalMargin = mActivity.getResources().
                    getDimensionPixelSize(R.dimen.balloon_tips_selfportrait_horizontal_margin);
            // Offset from the bottom is the right container's bottom padding plus half a
            // mode-selector item. For example, 100 px padding and a 120 px item give 160 px.
            int distanceToModeSelector =
                    mActivity.findViewById(R.id.right_container)
                            .getPaddingBottom();
            int modeSelectorHeight = mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.capturing_mode_selector_button_item_height);
            // Add half of the mode selector height.
            distanceToModeSelector += modeSelectorHeight / 2;
            mBalloonTips.setupBalloonTips(
                    mActivity.getCommonSettings(), distanceToModeSelector, false);
            // Only a right padding is set, using the horizontal margin dimension.
            mBalloonTips.setPadding(0, 0, horizontalMargin, 0);
            getBaseLayout().addLazyInflatedUiComponentFullScreen(container);
        }
    }

    public void showBalloonTips() {
        // Tips are shown only when the database flag allows them and setupBalloonTips has run.
        // They are turned to the current orientation each time.
        if (DatabaseUtils.isBalloonTipEnabled(mActivity) && mBalloonTips != null) {
            mBalloonTips.setBalloonTipsOrientation(this.getOrientation());
            mBalloonTips.show();
        }
    }

    public void hideBalloonTips() {
        if (mBalloonTips != null) {
            mBalloonTips.hide();
        }
    }

    public void setAutoReviewDuration(AutoReview value) {
        if (mAutoReview != null && value != null) {
            mAutoReview.setDuration(value.getDuration());
        }
    }

    public void openReviewWindow(Uri uri, TakenStatus data) {
        // EDIT hands the image to an editor launch instead of opening the overlay.
        if (mAutoReviewSetting == AutoReview.EDIT) {
            AutoReviewWindow.launchEditor(mActivity, uri, data.mimeType);
        } else {
            CameraSize.getDisplayRect(mActivity);
            if (mAutoReview != null) {
                // The review overlay gets the taken image size as a rect at the origin. If open
                // returns false, the window is hidden again.
                if (!mAutoReview.open(uri, data.mimeType,
                        new Rect(0, 0, data.width, data.height),
                        data.orientation,
                        this, this, CameraDeviceHandler.getInstance().getCameraDeviceId())) {
                    this.closeReviewWindow();
                }
            }
        }
    }

    public void closeReviewWindow() {
        if (mAutoReview != null) {
            mAutoReview.hide();
        }
    }

    @Override
    public void onReviewWindowOpen() {
        mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_OPENED,
                UiComponentKind.REVIEW_WINDOW);
        // While the review window is shown, the on-screen buttons, contents thumbnail and left
        // icons are hidden.
        this.getBaseLayout().getOnScreenButtonGroup().setVisibility(View.INVISIBLE);
        this.getBaseLayout().getContentsViewController().hide();
        this.getBaseLayout().hideLeftIconContainer();
    }

    @Override
    public void onReviewWindowClose() {
        // Only the state machine is told; this method restores no views.
        mStateMachine.sendEvent(TransmitterEvent.EVENT_DIALOG_CLOSED,
                UiComponentKind.REVIEW_WINDOW);
    }

    @Override
    public void onDeleted(boolean result, Uri deleteUri) {
        // The contents view is reloaded whatever the deletion result was.
        this.getBaseLayout().getContentsViewController().reload();
    }

    public int getRequestId(boolean isLoadingIconRequired) {
        // -1 is returned when no contents view controller exists. Otherwise the flag chooses
        // between a frame with a loading icon and a clear frame.
        int requestId = -1;
        if (getBaseLayout().getContentsViewController() != null) {
            if (isLoadingIconRequired) {
                requestId = getBaseLayout().getContentsViewController().createContentFrame();
            } else {
                requestId = getBaseLayout().getContentsViewController().createClearContentFrame();
            }
        }
        return requestId;
    }

    public void startCaptureFeedbackAnimation(FeedbackFactory.Type type) {
        if (mFeedbackContextView != null) {
            mFeedbackContextView.start(type);
        }
    }

    private void setEarlyThumbnailView(View view) {
        getBaseLayout().getContentsViewController().setEarlyThumbnailView(view);
    }

    private void startEarlyThumbnailInsertAnimation(int requestId) {
        getBaseLayout().getContentsViewController().startInsertAnimation(requestId);
    }

    public void startEarlyThumbnailInsertAnimation(int requestId,
            AnimationListener listener) {
        getBaseLayout().getContentsViewController().startInsertAnimation(requestId, listener);
    }

    public void removeEarlyThumbnailView() {
        getBaseLayout().getContentsViewController().removeEarlyThumbnailView();
    }

    private void closeSettingDialog() {
        // Only acts when the settings flag says a dialog is open. It closes the stack's current
        // dialog and then the controller's dialogs.
        if (mIsSettingsDialogOpened) {
            if (mSettingDialogStack.isDialogOpened()) {
                mSettingDialogStack.closeCurrentDialog();
            }
            if (mSettingController != null) {
                mSettingController.closeDialogs();
            }
        }
    }

    private void updateUiComponent(UiComponentKind kind) {
        changeToDialogView(kind);
    }

    public void startInflateTask(LayoutInflater layoutInflater) {
        // Starts inflating the FAST item set in the background. joinInflateTask collects the
        // result and clearInflateTask abandons it.
        mLayoutAsyncInflater = new LayoutAsyncInflater();
        mLayoutAsyncInflater.start(layoutInflater, LayoutAsyncInflater.INFLATE_ITEMS_FOR_FAST);
    }

    private void joinInflateTask() {
        if (mLayoutAsyncInflater != null) {
            // join blocks until inflation completes. The returned map replaces any previous one
            // and the inflater is dropped.
            mInflateItemMap = mLayoutAsyncInflater.join();
            mLayoutAsyncInflater = null;
        }
    }

    private void clearInflateTask() {
        if (mLayoutAsyncInflater != null) {
            // shutdown stops an inflation that was never joined. The map is then cleared, which
            // also empties any reference already handed out by getInflateMap.
            mLayoutAsyncInflater.shutdown();
            mLayoutAsyncInflater = null;
        }
        if (mInflateItemMap != null) {
            mInflateItemMap.clear();
            mInflateItemMap = null;
        }
    }

    public Map<LayoutAsyncInflater.InflateItem, Object> getInflateMap() {
        return mInflateItemMap;
    }

    public void hideSurfaceView() {
        mSurfaceView.setVisibility(View.GONE);
    }

    /**
     * Makes the surface view visible.
     *
     * @return true if the surface view was not visible before.
     */
    public boolean showSurfaceView() {
        boolean wasHidden = false;
        // Returns true only when this call changed the visibility, so callers can tell whether the
        // surface had been hidden.
        if (mSurfaceView.getVisibility() != View.VISIBLE) {
            mSurfaceView.setVisibility(View.VISIBLE);
            wasHidden = true;
        }
        return wasHidden;
    }

    public boolean isSelfTimerRunning() {
        return mIsSelfTimerRunning;
    }

    public void setSelfTimerRunning(boolean isRunning) {
        mIsSelfTimerRunning = isRunning;
    }

    public void setSelfTimerIndicator(SelfTimer value) {
        if (mIndicators != null) {
            // Indicators are updated only after setupIndicators has inflated them.
            mIndicators.onCameraSelftimerSettingsChanged(
                    value.getBooleanValue(), value.getNotificationIconId());
        }
    }

    public void setSmileCaptureIndicator(SmileCapture value) {
        if (mIndicators != null) {
            mIndicators.onPhotoSmileCaptureSettingsChanged(
                    value.isSmileCaptureOn(), value.getNotificationIconId());
        }
    }

    public void setPhotoSmileLevel(SmileCapture value) {
        setSmileCaptureIndicator(value);
        // Unlike the indicator update, mFocusRectangles is used without a null check, so the
        // head-up display must be set up first.
        mFocusRectangles.setSmileCapture(value);
    }

    public boolean isSettingsDialogOpened() {
        return mIsSettingsDialogOpened;
    }

    public boolean isCapturingModeSelectorOpened() {
        return mIsCapturingModeSelectorOpened;
    }

    public boolean isVoiceGuideDialogOpened() {
        return mIsVoiceGuideDialogOpened;
    }

    public boolean isRetouchingModeSelectorOpened() {
        return mIsRetouchingModeSelectorOpened;
    }

    protected boolean isPreviewAlignLeft(Context ctx) {
        // Tablets return false, which centres the overlay container in setContentView.
        boolean isTablet = ProductConfig.isTablet(ctx);
        return !isTablet;
    }

    private static void logPerformance(String event) {
        // Logged at error level under the fixed tag "TraceLog", with the current time in
        // milliseconds, the class tag and the calling thread's name.
        CameraLogger.e("TraceLog",
                "[PERFORMANCE] [TIME = "
                        + System.currentTimeMillis()
                        + "] [" + TAG + "] [" + Thread.currentThread().getName()
                        + " : " + event + "]");
    }

    /**
     * Keeps the holder and the size from the failed attempt and re-enters the readiness check when
     * the delayed message runs.
     */
    private class SurfaceAvailableRetryTask implements Runnable {
        private final SurfaceHolder mSurface;
        private final int mWidth;
        private final int mHeight;

        SurfaceAvailableRetryTask(SurfaceHolder surface, int width, int height) {
            mSurface = surface;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void run() {
            onSurfaceAvailableInternal(mSurface, mWidth, mHeight);
        }
    }
}
