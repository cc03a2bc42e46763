package com.velnenor.android.addoncamera.selfportrait.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.viewfinder.LayoutDependencyResolver;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SmileCapture;
import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil;
import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil.FaceDetectionResult;
import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil.FaceInformationList;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.TouchEventSource;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.TransmitterEvent;
import com.velnenor.android.addoncamera.selfportrait.util.PositionConverter;
import com.velnenor.android.addoncamera.selfportrait.view.LayoutAsyncInflater.InflateItem;
import com.velnenor.cameracommon.photoanalyzer.faceidentification.FaceIdentification.FaceIdentificationResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * It is class that indicate to the user AF-Focus and Face detect position.
 *
 * In this class, there are cases below.
 *
 * 1. No face is detected and auto focus is running.
 * -Display only single auto focus rectangle.
 *
 * 2. Face is detected and auto focus is running.
 * -Display face rectangle and hide single auto focus rectangle.
 */
public class FocusRectangles {
    private static final String TAG = FocusRectangles.class.getSimpleName();

    /** Delay until starting focus rect animation. */
    private static final int FOCUS_RECT_SET_DOWN_ANIMATION_START_DELAY_TIME = 100;

    /** The timeout period before hides face rectangles. */
    private static final int FACE_RECT_REFRESH_TIMEOUT = 200;

    /**
     * The type of rectangle position.
     */
    public enum FocusSetType {
        /** The most first rectangle on preview screen is touched */
        FIRST,

        /** The another rectangle on preview screen is touched */
        MOVE,

        /** The finger is released from preview screen. */
        RELEASE
    }

    /**
     * All of possible event in this class.
     */
    public enum FocusRectEvent {
        /** Event when auto focus started */
        ON_AUTO_FOCUS_STARTED,

        /** Event when auto focus is done */
        ON_AUTO_FOCUS_DONE,

        /** Event when setting focus position */
        SET_FOCUS_POSITION,

        /** Event when starting face detection. */
        START_FACE_DETECTION,

        /** Event when face detected */
        ON_FACE_DETECTED,

        /** Event when face lost */
        ON_FACE_LOST,

        /** Event when starting object tracking. */
        START_OBJECT_TRACKING,

        /** Event when object tracked. */
        ON_OBJECT_TRACKED,

        /** Event when object lost */
        ON_OBJECT_LOST,

        /** Event when clear all */
        CLEAR_ALL,

        /** Event when overlaying component */
        ON_UI_COMPONENT_OVERLAID,

        /** Event when removing component */
        ON_UI_COMPONENT_REMOVED,
    }

    /**
     * Each transition replaces mCurrentState with a new instance. The states hold no fields, so a
     * new instance behaves like an earlier one.
     */
    private interface State {
        /**
         * Event when auto focus started.
         */
        void onAutoFocusStarted();

        /**
         * Event when auto focus is done.
         *
         * @param isSuccess
         *            result of auto focus.
         */
        void onAutoFocusDone(boolean isSuccess);

        /**
         * Event when auto focus is canceled.
         */
        void onAutoFocusCanceled();

        /** Event when starting face detection */
        void startFaceDetection();

        /**
         * Event when face detected.
         *
         * @param detectionResult
         *            face detected result.
         */
        void onFaceDetected(FaceDetectUtil.FaceDetectionResult detectionResult);

        /**
         * Event when Name detected.
         *
         * @param identifyResult
         *            face Name detected result.
         */
        void onFaceNameDetected(List<FaceIdentificationResult> identifyResult);

        /**
         * Event when face lost.
         */
        void onFaceLost();

        void clearExceptTouchFocus();

        /** Event when overlaying component */
        void onUiComponentOverlaid();

        /** Event when removing component */
        void onUiComponentRemoved();
    }

    class DefaultFocusState implements State {

        @Override
        public void onAutoFocusStarted() {
            // The single rectangle is shown only while no face rectangle is visible. Its size is
            // reset each time because the same view is reused.
            if (!isFaceRectAvailable()) {
                final ImageView rectSingle = (ImageView)mSingleAfRect
                        .findViewById(R.id.center_auto_focus_rect);
                rectSingle.setBackgroundResource(R.drawable.cam_focus_indicator_white_icn);
                android.view.ViewGroup.LayoutParams params = rectSingle.getLayoutParams();
                params.height = mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.focus_rect_single_height);
                params.width = mActivity.getResources()
                        .getDimensionPixelSize(R.dimen.focus_rect_single_width);
                rectSingle.setLayoutParams(params);
                mSingleAfRect.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAutoFocusDone(boolean isSuccess) {
            if (!isFaceRectAvailable()) {
                final ImageView rectSingle = (ImageView)mSingleAfRect
                        .findViewById(R.id.center_auto_focus_rect);
                rectSingle.setVisibility(View.VISIBLE);
                if (isSuccess) {
                    rectSingle.setBackgroundResource(R.drawable.cam_focus_indicator_green_icn);
                    // Success turns the rectangle green and plays the focus-in animation. Failure
                    // leaves the current drawable and fades the rectangle out.
                    mAnimation.playAfFocusInAnimationSingle(rectSingle);
                } else {
                    mAnimation.playAfFadeOutAnimationSingle(rectSingle);
                }
            }
        }

        @Override
        public void onAutoFocusCanceled() {
            // Currently, nothing to do
        }

        @Override
        public void startFaceDetection() {
            // Face detection replaces the single AF rectangle, so that rectangle is hidden before
            // the state switches.
            clearSingleAutoFocus();
            mCurrentState = new FaceDetectionState();
        }

        @Override
        public void onFaceDetected(FaceDetectUtil.FaceDetectionResult detectionResult) {
            // An empty list keeps the default behaviour. Any face moves to FaceDetectionState
            // after the rectangles are drawn opaque.
            if (detectionResult.extFaceList.size() == 0) {
                mCurrentState = new DefaultFocusState();
            } else {
                onFaceDetectedInternal(detectionResult, false);
                mCurrentState = new FaceDetectionState();
            }
        }

        @Override
        public void onFaceNameDetected(List<FaceIdentificationResult> identifyResult) {
            // Currently, nothing to do
        }

        @Override
        public void onFaceLost() {
            // Currently, nothing to do
        }

        @Override
        public void clearExceptTouchFocus() {
            clearSingleAutoFocus();
            clearFaceDetection();
        }

        @Override
        public void onUiComponentOverlaid() {
            // The overlay hides both the single and the face rectangles. On removal nothing is
            // reshown here; only the colours are reset.
            mSingleAfRect.setVisibility(View.INVISIBLE);
            hideFaceRectangles(false);
        }

        @Override
        public void onUiComponentRemoved() {
            mSingleAfRect.setVisibility(View.INVISIBLE);
            resetRectanglesColor();
        }
    }

    private class FaceDetectionState extends DefaultFocusState {
        @Override
        public void onAutoFocusStarted() {
            if (!isFaceRectAvailable()) {
                super.onAutoFocusStarted();
            }
        }

        @Override
        public void onAutoFocusDone(boolean isSuccess) {
            if (!isFaceRectAvailable()) {
                super.onAutoFocusDone(isSuccess);
            } else {
                // mLatestSelectedFaceUuid is dereferenced here, so it must be set whenever a face
                // rectangle is visible at AF completion. Only the selected face shows the AF
                // result, and all the others are hidden.
                for (String name : mFaceRectangles.keySet()) {
                    if (mLatestSelectedFaceUuid.equals(name)) {
                        changeFaceColorByAutoFocusResult(name, isSuccess);
                    } else {
                        mFaceRectangles.get(name).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void startFaceDetection() {
            // Currently, nothing to do
        }

        @Override
        public void onFaceDetected(FaceDetectUtil.FaceDetectionResult detectionResult) {
            // With no faces left, the drawables are cleared and then everything is hidden through
            // hideFaceRectangles(true) before returning to the default state.
            if (detectionResult.extFaceList.size() == 0) {
                if (mFaceRectangles != null) {
                    hideFaceRectangles(true);
                }
                mCurrentState = new DefaultFocusState();
            } else {
                onFaceDetectedInternal(detectionResult, false);
            }
        }

        @Override
        public void onFaceNameDetected(List<FaceIdentificationResult> identifyResult) {
            onFaceNameDetectedInternal(identifyResult);
        }

        @Override
        public void onFaceLost() {
            // Face loss only switches state. Hiding the rectangles is left to the caller, for
            // example RefreshFaceRectanglesTask.
            mCurrentState = new DefaultFocusState();
        }
    }

    private StateMachineController mStateMachine;

    private Activity mActivity;

    private int mDevicePreviewWidth;

    private int mDevicePreviewHeight;

    private FocusRectanglesAnimation mAnimation;

    private FaceDetectionResult mLastFaceDetectionResult;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread. This object must
     * therefore be built on a thread with a Looper, which is the UI thread for these views.
     */
    private Handler mHandler = new Handler();

    private final RefreshFaceRectanglesTask mRefreshFaceRectanglesTask =
            new RefreshFaceRectanglesTask();

    /** An object of OnFaceRectTouchListener */
    private final OnFaceRectTouchListener mOnFaceRectTouchListener =
            new OnFaceRectTouchListener();

    /** An object of SelfPortraitWindow */
    private SelfPortraitWindow mViewFinder;

    /** Face rectangles keyed by face UUID */
    private HashMap<String, TaggedRectangle> mFaceRectangles;

    /** set true when capturing with capture button touching capture is enabled */
    private boolean mIsFaceTouchCaptureEnabled = false;

    /** This parameter indicate whether focus animation is enabled or not */
    private boolean mIsFocusAnimationEnabled = false;

    /** Container of all focus rectangles */
    private RelativeLayout mRectangles;

    /** UI for single auto focus rectangle. */
    private RelativeLayout mSingleAfRect;

    /** set true only after setting face data to the rectangles */
    private boolean mIsSetFaceData = false;

    private State mCurrentState = new DefaultFocusState();

    private String mLatestSelectedFaceUuid = null;
    private String mUserTouchFaceUuid = null;

    private FaceDetectUtil.FaceInformationList.NamedFace mSelectedFace;

    /** Object for control SmileCapture */
    private SmileCapture mSmileCapture = null;

    /**
     * Constructor of FocusRectangles.
     *
     * @param activity
     *            An object of Activity.
     * @param stateMachine
     *            An object of StateMachineController.
     * @param viewFinder
     *            An object of SelfPortraitWindow.
     */
    public FocusRectangles(Activity activity, StateMachineController stateMachine,
            SelfPortraitWindow viewFinder) {
        mActivity = activity;
        mStateMachine = stateMachine;
        mViewFinder = viewFinder;
        // The preview size stays 0x0 until camera parameters are read here or
        // updateDevicePreviewSize is called.
        mDevicePreviewWidth = 0;
        mDevicePreviewHeight = 0;

        if (mStateMachine != null) {
            Camera.Parameters params = mStateMachine.getCurrentCameraParameters(false);
            if (params != null) {
                mDevicePreviewWidth = params.getPreviewSize().width;
                mDevicePreviewHeight = params.getPreviewSize().height;
            }
        }

        mAnimation = new FocusRectanglesAnimation(mActivity);

        // initialize() needs mActivity and mViewFinder, so it must run after they are assigned.
        initialize();
    }

    /**
     * Set focus rect smile gauge.
     *
     * @param smileCapture
     *           smileCapture status
     */
    public void setSmileCapture(SmileCapture smileCapture) {
        mSmileCapture = smileCapture;
        // Setting the smile level also hides all rectangles and clears the selected face.
        setSmileLevel(mSmileCapture);
    }

    /**
     * enable face touch capture
     */
    public void enableFaceTouchCapture() {
        mIsFaceTouchCaptureEnabled = true;
    }

    /**
     * disable face touch capture
     */
    public void disableFaceTouchCapture() {
        mIsFaceTouchCaptureEnabled = false;
    }

    /**
     * Update variable of device preview size.
     *
     * @param devicePrevWidth
     *            device preview width.
     * @param devicePrevHeight
     *            device preview height.
     */
    public void updateDevicePreviewSize(int devicePrevWidth, int devicePrevHeight) {
        mDevicePreviewWidth = devicePrevWidth;
        mDevicePreviewHeight = devicePrevHeight;
        updateRectanglesCoordinates();
    }

    /**
     * Initialize.
     */
    private void initialize() {
        // The activity layout must contain focus_rectangles. Every rectangle is added to this
        // container.
        mRectangles = (RelativeLayout)mActivity.findViewById(R.id.focus_rectangles);

        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        Map<InflateItem, Object> inflateMap = mViewFinder.getInflateMap();
        mFaceRectangles = new HashMap<String, TaggedRectangle>();
        View[] faceViewList = null;
        if (inflateMap != null) {
            faceViewList = (View[])inflateMap.get(InflateItem.RECTANGLE_FACE);
        }

        // The face rectangles form a fixed pool of five, keyed "Dummy0" to "Dummy4" until real
        // face UUIDs take over entries. A pre-inflated array from the inflate map must hold at
        // least five TaggedRectangle views, because it is indexed up to 4 without a length check.
        for (int i = 0; i < 5; i++) {
            TaggedRectangle faceRect = null;
            if (faceViewList != null) {
                faceRect = (TaggedRectangle)faceViewList[i];
            }
            addTaggedRectangle(layoutInflater, "Dummy" + i, faceRect);
        }

        if (inflateMap != null) {
            mSingleAfRect = (RelativeLayout)inflateMap
                    .get(InflateItem.RECTANGLE_FOCUS_SINGLE);
        }

        // When the inflate map holds no pre-inflated single AF rectangle, the layout is inflated
        // here.
        if (mSingleAfRect == null) {
            mSingleAfRect = (RelativeLayout)layoutInflater
                    .inflate(R.layout.auto_focus_rectangles, null);
        }
        mSingleAfRect.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams singleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The single AF rectangle is added after the five face rectangles, so by child order it
        // draws above them.
        mRectangles.addView(mSingleAfRect, singleParams);

        updateRectanglesCoordinates();
    }

    private TaggedRectangle addTaggedRectangle(LayoutInflater layoutInflater,
            String key, final TaggedRectangle preInflatedRect) {
        // The pool is capped at five. Extra calls return null and add nothing.
        if (mFaceRectangles.size() >= 5) {
            return null;
        }

        Rect defaultFaceRect = new Rect();
        ViewGroup.LayoutParams faceParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        TaggedRectangle rect;
        if (preInflatedRect != null) {
            rect = preInflatedRect;
        } else {
            rect = (TaggedRectangle)layoutInflater.inflate(R.layout.face_rectangle, null);
        }
        // The rectangle fills the container, so its face coordinates are relative to the area that
        // updateRectanglesCoordinates positions.
        mRectangles.addView(rect, faceParam);
        rect.prepare(0);
        // An empty Rect gives a 0x0 rectangle centred at (0,0) until the first detection places
        // it.
        rect.setRectSize(defaultFaceRect.width(), defaultFaceRect.height());
        rect.setRectCenter(defaultFaceRect.centerX(), defaultFaceRect.centerY());
        rect.setRectangleOnTouchListener(mOnFaceRectTouchListener);

        mFaceRectangles.put(key, rect);

        return rect;
    }

    /**
     * Update list data of Rectangles.
     */
    private void updateRectanglesCoordinates() {
        // Dividing as a float keeps the aspect ratio. For example, 1280/720 gives about 1.78,
        // where integer division would give 1.
        Rect finderRect = LayoutDependencyResolver.getSurfaceRect(mActivity,
                (float)mDevicePreviewWidth / mDevicePreviewHeight);

        setRectSizeAndPosition(mRectangles, finderRect.left, finderRect.top, finderRect.width(),
                finderRect.height());

        // Any geometry change returns to DefaultFocusState, including the initial layout done from
        // initialize().
        mCurrentState = new DefaultFocusState();
    }

    /**
     * Release some object related to FocusRectangles.
     */
    public void release() {
        mActivity = null;
        mStateMachine = null;
        mViewFinder = null;
    }

    public void onAutoFocusStarted() {
        mCurrentState.onAutoFocusStarted();
    }

    public void onAutoFocusDone(boolean isSuccess) {
        mCurrentState.onAutoFocusDone(isSuccess);
    }

    public void onAutoFocusCanceled() {
        mCurrentState.onAutoFocusCanceled();
    }

    public void startFaceDetection() {
        mCurrentState.startFaceDetection();
    }

    public void onFaceDetected(FaceDetectUtil.FaceDetectionResult detectionResult) {
        mCurrentState.onFaceDetected(detectionResult);
    }

    public void onFaceNameDetected(List<FaceIdentificationResult> identifyResult) {
        mCurrentState.onFaceNameDetected(identifyResult);
    }

    public void onFaceLost() {
        // The touched face is forgotten on loss, so the next detection does not favour a face the
        // user picked earlier.
        mUserTouchFaceUuid = null;
        mCurrentState.onFaceLost();
    }

    /**
     * clear display except touch auto focus.
     */
    public void clearExceptTouchFocus() {
        mCurrentState.clearExceptTouchFocus();
    }

    /**
     * Clear all focus rectangles.
     */
    public void clearAllFocus() {
        clearAllFocusExceptFace();
        clearFaceDetection();
    }

    /**
     * Clear all focus rectangles except Face Detection.
     */
    public void clearAllFocusExceptFace() {
        // The state is reset first, so later AF events take the single-rectangle path.
        mCurrentState = new DefaultFocusState();

        clearSingleAutoFocus();
    }

    /**
     * Clear single auto focus.
     */
    public void clearSingleAutoFocus() {
        mSingleAfRect.setVisibility(View.INVISIBLE);
        removeSingleFocusRectAnimation();
        resetSingleFocusRectangleColor();
    }

    /**
     * Clear face detection.
     */
    public void clearFaceDetection() {
        hideFaceRectangles(false);
        resetFaceRectangleColor();
    }

    /**
     * Called when overlaying other component on SelfPortraitSurface such as a dialog and a popup
     * list.
     */
    public void onUiComponentOverlaid() {
        mCurrentState.onUiComponentOverlaid();
    }

    /**
     * Called when removing other component on SelfPortraitSurface such as a dialog and a popup
     * list.
     */
    public void onUiComponentRemoved() {
        mCurrentState.onUiComponentRemoved();
    }

    /**
     * Indicate whether face rectangle is available or not.
     *
     * @return true if face rectangles is available.
     */
    private boolean isFaceRectAvailable() {
        // Any visible face rectangle counts, whether or not it is the selected one.
        for (String key : mFaceRectangles.keySet()) {
            if (mFaceRectangles.get(key).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private void onFaceDetectedInternal(FaceDetectUtil.FaceDetectionResult detectionResult,
            boolean isTranslucent) {
        mLastFaceDetectionResult = detectionResult;
        // The result is cached because touches and name identification later rebuild the
        // rectangles from it.
        faceResultToRectangles(null, detectionResult, isTranslucent);

        checkAndChangeFacePriority(detectionResult);
    }

    private void onFaceNameDetectedInternal(List<FaceIdentificationResult> identifyResult) {
        // Name results come separately and are merged with the last detection result. Before any
        // detection that result is still null.
        faceResultToRectangles(identifyResult, mLastFaceDetectionResult, false);

        checkAndChangeFacePriority(mLastFaceDetectionResult);
    }

    class OnFaceRectTouchListener implements Rectangle.RectangleOnTouchListener {
        @Override
        public void onRectTouchDown(View view, MotionEvent event) {
            if (view.getVisibility() == View.VISIBLE) {
                Iterator<String> index = mFaceRectangles.keySet().iterator();
                while (index.hasNext()) {
                    final String key = index.next();
                    if (mFaceRectangles.get(key).equals(view)) {
                        mUserTouchFaceUuid = mFaceRectangles.get(key).getUuid();
                        mFaceRectangles.get(key).startRectanglePressAnimation();
                        // mUserTouchFaceUuid is set before the rebuild, so FaceDetectUtil receives
                        // the touched face when it orders the list. The rebuild uses the cached
                        // last detection result and does not wait for a new one.
                        faceResultToRectangles(null, mLastFaceDetectionResult, false);
                        changeFacePriority(key);

                        if (isTouchAreaOnTouchCapture(event)) {
                            mStateMachine.sendEvent(
                                    TransmitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, false);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onRectTouchUp(View view, MotionEvent event) {
            if (view.getVisibility() == View.VISIBLE) {
                Iterator<String> index = mFaceRectangles.keySet().iterator();
                while (index.hasNext()) {
                    final String key = index.next();
                    if (mFaceRectangles.get(key).equals(view)) {

                        if (isTouchAreaOnTouchCapture(event)) {
                            mStateMachine
                                    .sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_RELEASE,
                                            TouchEventSource.FACE);
                        }
                        break;
                    }
                }
            }
        }

        private boolean isTouchAreaOnTouchCapture(MotionEvent event) {
            return false;
        }

        @Override
        public void onRectTouchCancel(View v, MotionEvent event) {
            // Cancel is sent whether or not the rectangle is visible.
            mStateMachine.sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_CANCEL);
        }

        @Override
        public void onRectTouchLongPress(MotionEvent event) {
            // nothing to do
        }
    };

    /**
     * While the state machine cannot handle asynchronous work, the task reposts itself every 200
     * ms. After that it hides one rectangle, the first in map order, and reports face loss. Face
     * loss clears the touched face and returns to DefaultFocusState.
     */
    class RefreshFaceRectanglesTask implements Runnable {
        @Override
        public void run() {
            // release() nulls mStateMachine, so a task still pending after release does nothing.
            if (mStateMachine != null && mFaceRectangles != null) {
                if (!mStateMachine.canCurrentStateHandleAsynchronizedTask()) {
                    mHandler.postDelayed(
                            mRefreshFaceRectanglesTask, FACE_RECT_REFRESH_TIMEOUT);
                } else {
                    Iterator<String> index = mFaceRectangles.keySet().iterator();
                    if (index.hasNext()) {
                        String key = index.next();
                        mFaceRectangles.get(key).setVisibility(View.INVISIBLE);
                        onFaceLost();
                    }
                }
            }
        }
    }

    /**
     * Update position, size and center of rectangles.
     *
     * @param identifyResult
     *            Face Identification result.
     * @param detectionResult
     *            Face Detection result.
     * @param isTranslucent
     *            boolean to translucent effect
     */
    private void faceResultToRectangles(
            List<FaceIdentificationResult> identifyResult,
            FaceDetectUtil.FaceDetectionResult detectionResult, boolean isTranslucent) {
        Rect previewRect = new Rect(0, 0, mDevicePreviewWidth, mDevicePreviewHeight);
        // This reads mLastFaceDetectionResult. onFaceDetectedInternal stores the new result before
        // calling here, and touch and name updates reuse the stored one.
        FaceDetectUtil.FaceInformationList resultList = FaceDetectUtil.getFaceInformationList(
                identifyResult, mLastFaceDetectionResult, previewRect, mUserTouchFaceUuid);

        if (resultList != null) {
            if (mSmileCapture != null && mSmileCapture.isSmileCaptureOn()) {
                resultList.setUseSmileGauge(true);
            }
            updateFaceRectangles(resultList, mViewFinder.getOrientation(), isTranslucent);
        }
    }

    /**
     * Change AF-Rectangle of representative face.
     */
    protected void checkAndChangeFacePriority(FaceDetectUtil.FaceDetectionResult detectionResult) {
        if (detectionResult != null) {
            // The selected index must be below the list size. For example, 2 faces with index 2 is
            // logged and the priority is left unchanged.
            if (detectionResult.extFaceList.size() <= detectionResult.indexOfSelectedFace) {
                CameraLogger.e(TAG, "FaceDetectionResult indexOfSelectedFace illegal vaue. "
                                + "result.indexOfSelectedFace = "
                                + detectionResult.indexOfSelectedFace);
            } else {
                FaceDetectionResult.ExtFace nowSelectedFace = detectionResult.extFaceList
                            .get(detectionResult.indexOfSelectedFace);
                String nowSelectedID = String.valueOf(nowSelectedFace.face.id);
                // When the camera's selected face differs from the one last highlighted here, the
                // highlighted face is sent back to the state machine. A null
                // mLatestSelectedFaceUuid finds no map entry, because HashMap allows a null key
                // lookup, so changeFacePriority only logs and returns.
                if (!nowSelectedID.equals(mLatestSelectedFaceUuid)) {
                    changeFacePriority(mLatestSelectedFaceUuid);
                }
            }
        }
    }

    /**
     * Update position, size and center of rectangles.
     *
     * @param resultList
     *            face information list
     * @param isTranslucent
     *            boolean to translucent effect
     */
    private void updateFaceRectangles(FaceInformationList resultList, int orientation,
            boolean isTranslucent) {

        // A null list restarts a single 200 ms timer. removeCallbacks comes first, so repeated
        // calls leave one pending task rather than several, and the rectangles are hidden only
        // once no fresh result arrives within FACE_RECT_REFRESH_TIMEOUT.
        if (resultList == null) {
            mHandler.removeCallbacks(mRefreshFaceRectanglesTask);

            mHandler.postDelayed(mRefreshFaceRectanglesTask, FACE_RECT_REFRESH_TIMEOUT);
        } else if (resultList.getNamedFaceList().size() > 0) {
            mIsSetFaceData = true;
            Iterator<String> index = mFaceRectangles.keySet().iterator();
            while (index.hasNext()) {
                final String key = index.next();
                // Faces are updated in a mark-and-sweep pass. Every flag is cleared here,
                // updateRectangle sets it on each face shown this round, and the loop further down
                // hides every rectangle that was not marked.
                mFaceRectangles.get(key).clearUpdated();
            }
            // At most five faces are drawn, matching the pool size. Faces past the fifth entry of
            // the named list are ignored.
            for (int i = 0; i < 5; i++) {
                if (i < resultList.getNamedFaceList().size()) {
                    FaceInformationList.NamedFace namedFace = resultList.getNamedFace(i);
                    TaggedRectangle targetRect;
                    if (mFaceRectangles.containsKey(namedFace.mUuid)) {
                        targetRect = mFaceRectangles.get(namedFace.mUuid);
                    } else {
                        // An unknown UUID reuses an existing pool entry through FaceDetectUtil
                        // rather than growing the map. A null result means no rectangle is drawn
                        // for that face this round.
                        targetRect = FaceDetectUtil.overwriteTaggedRectangle(
                                mFaceRectangles, namedFace.mUuid, resultList);
                    }
                    if (targetRect != null) {
                        updateRectangle(targetRect, namedFace, orientation, isTranslucent);
                    }
                }
            }

            index = mFaceRectangles.keySet().iterator();
            while (index.hasNext()) {
                final String key = index.next();
                if (!mFaceRectangles.get(key).isUpdate()) {
                    mFaceRectangles.get(key).hide();
                }
            }

            TaggedRectangle topRect = FaceDetectUtil.sortRectangles(mFaceRectangles, resultList);

            // Translucent updates skip selection, the yellow highlight, the smile gauge and smile
            // capture. mLatestSelectedFaceUuid and mSelectedFace change only on opaque updates.
            if (topRect != null && !isTranslucent) {
                topRect.changeRectangleResource(
                        R.drawable.cam_focus_indicator_yellow_for_touch_cap_icn);
                mLatestSelectedFaceUuid = topRect.getUuid();
                mSelectedFace = resultList.getNamedFaceByUuid(mLatestSelectedFaceUuid);
                if (mSelectedFace != null) {
                    if (resultList.isUseSmileGauge()) {
                        updateSmileGauge(mSelectedFace, orientation);
                    }
                    int smileLevel = mSelectedFace.mSmileScore;
                    CameraLogger.d(TAG, "SmileCapture smile level = " + smileLevel);
                    // A smile score at or above the SmileCapture value sends a capture-button
                    // touch and release, as if the photo button had been pressed. The check runs
                    // on every detection update that reaches this point, not only on the first one
                    // over the threshold.
                    if (mSmileCapture != null && smileLevel >= mSmileCapture.getIntValue()) {
                        mStateMachine.sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, false);
                        mStateMachine.sendEvent(TransmitterEvent.EVENT_CAPTURE_BUTTON_RELEASE,
                                TouchEventSource.PHOTO_BUTTON);
                    }
                }
            }
        }
    }

    /**
     * Set and display smile enhancement gauge.
     */
    private final void updateSmileGauge(FaceInformationList.NamedFace namedFace, int orientation) {
        if (namedFace != null && mFaceRectangles.get(namedFace.mUuid) != null) {
            // The gauge and the selected rectangle are placed from the face position converted to
            // view coordinates.
            Rect rect = PositionConverter.getInstance().convertToView(namedFace.mFacePosition);
            TaggedRectangle selectedRect = mFaceRectangles.get(namedFace.mUuid);
            setSmileGaugeVisibility(selectedRect, View.VISIBLE);
            selectedRect.setSmileGaugesPosition(rect.left, rect.top, rect.right, rect.bottom,
                    orientation);
            selectedRect.setSmileScore(namedFace.mSmileScore);

            selectedRect.setRectCenter(rect.centerX(), rect.centerY());
            selectedRect.setRectSize(rect.width(), rect.height());
            setVisibility(selectedRect, View.VISIBLE);

            // Only the selected face shows a smile gauge.
            for (String key : mFaceRectangles.keySet()) {
                if (!key.equals(namedFace.mUuid)) {
                    setSmileGaugeVisibility(mFaceRectangles.get(key), View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Update SmileGauge visibility.
     *
     * @param rect the taggedRectangle to set SmileGauge visibility
     * @param visibility the visibility of the SmileGauge
     */
    private void setSmileGaugeVisibility(TaggedRectangle rect, int visibility) {
        if (rect != null) {
            rect.setSmileGaugeVisibility(visibility);
        }
    }

    /**
     * Update TaggedRectangle visibility.
     *
     * @param rect the taggedRectangle to set visibility
     * @param visibility the visibility of the taggedRectangle
     */
    private void setVisibility(TaggedRectangle rect, int visibility) {
        // Only INVISIBLE requests take effect, and only while face data is set. hide() clears
        // mIsSetFaceData, so calls after it are ignored until the next non-empty detection.
        if (mIsSetFaceData && (visibility == View.INVISIBLE)) {
            rect.setVisibility(visibility);
        }
    }

    /**
     * Set preview rect.
     *
     * @param rect preview rect
     */
    public final void setDisplayRect(Rect rect) {
        for (String key : mFaceRectangles.keySet()) {
            mFaceRectangles.get(key).setDisplayRect(rect);
        }
    }

    /**
     * Set smile level of all face rectangles and hide them.
     *
     * @param value smile level
     */
    public final void setSmileLevel(SmileCapture value) {
        for (String key : mFaceRectangles.keySet()) {
            // value must not be null, because its dimension id is read for every rectangle.
            mFaceRectangles.get(key).setSmileLevel(value.getDimenId());
        }
        hide();
    }

    /**
     * Hide the TaggedRectangles.
     */
    public void hide() {
        // The gauge is hidden before mSelectedFace is cleared, since its UUID is needed to find
        // the rectangle.
        if (mSelectedFace != null) {
            TaggedRectangle selectedRect = mFaceRectangles.get(mSelectedFace.mUuid);
            setSmileGaugeVisibility(selectedRect, View.INVISIBLE);
        }
        mSelectedFace = null;
        hideAllRectangles();
        // Clearing this flag makes setVisibility ignore requests until face data is set again.
        mIsSetFaceData = false;
    }

    /**
     * Hide the TaggedRectangles.
     */
    private void hideAllRectangles() {
        for (String key : mFaceRectangles.keySet()) {
            mFaceRectangles.get(key).hide();
        }
    }

    /**
     * Update one TaggedRectangle.
     *
     * @param targetRect the TaggedRectangle to update.
     * @param namedFace the face information to show.
     * @param orientation the current orientation.
     * @param isTranslucent boolean to translucent effect
     */
    private void updateRectangle(TaggedRectangle targetRect,
            FaceInformationList.NamedFace namedFace, int orientation, boolean isTranslucent) {
        // update TaggedRectangle information.
        Rect viewRect = namedFace.mFacePosition;
        // get the position of the taggedRectangle information.
        targetRect.setRectCenter(viewRect.centerX(), viewRect.centerY());
        // The rectangle is always square, using the larger side of the face. For example, a
        // 120x160 face gives a 160x160 rectangle around the same centre.
        int size = Math.max(viewRect.width(), viewRect.height());
        targetRect.setRectSize(size, size);

        // get the other drawable of taggedRectangle to update
        if (isTranslucent) {
            targetRect.changeRectangleResource(0);
        } else {
            // if face is not selected change color
            targetRect.changeRectangleResource(
                    R.drawable.cam_focus_indicator_white_for_touch_cap_icn);
        }

        // The appear animation plays only when the rectangle was not visible before. A face that
        // is already shown just moves and resizes.
        boolean displayedTaggedRectangle = (targetRect.getVisibility() == View.VISIBLE) ?
                true : false;
        // if TaggedRectangle is not displayed, set displaying.
        if (!displayedTaggedRectangle) {
            targetRect.startRectangleAnimation(orientation);
        }
        targetRect.updateTaggedRectangle(namedFace.mUuid, orientation);
        // This marks the rectangle as kept for the sweep in updateFaceRectangles.
        targetRect.setUpdated();
        targetRect.requestLayout();
        targetRect.setVisibility(View.VISIBLE);
    }

    /**
     * Set size of ImageView and margin.
     *
     * @param rect
     *            RelativeLayout of target rectangle.
     * @param left
     *            Left margin of target rectangle.
     * @param top
     *            Top margin of target rectangle.
     * @param width
     *            Width of target rectangle.
     * @param height
     *            Height of target rectangle.
     */
    private void setRectSizeAndPosition(RelativeLayout rect, int left, int top,
            int width, int height) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)rect.getLayoutParams();
        // Without layout params, for example before the view is attached, the position is left
        // unchanged.
        if (params != null) {
            params.leftMargin = left;
            params.topMargin = top;
            params.width = width;
            params.height = height;
            rect.setLayoutParams(params);
        }
    }

    /**
     * hide() runs once for every entry, so all rectangles end up hidden in both modes. The flag
     * only chooses between clearing the drawable and setting INVISIBLE beforehand.
     */
    private void hideFaceRectangles(boolean translucentValue) {
        for (String key : mFaceRectangles.keySet()) {
            if (translucentValue) {
                mFaceRectangles.get(key).changeRectangleResource(0);
            } else {
                mFaceRectangles.get(key).setVisibility(View.INVISIBLE);
            }
            hide();
        }
    }

    /**
     * Remove the animation from single rectangle.
     */
    private void removeSingleFocusRectAnimation() {
        ImageView rect = (ImageView)mSingleAfRect
                .findViewById(R.id.center_auto_focus_rect);
        // The running animation is cancelled and then cleared, so the next AF start begins from a
        // fresh view.
        mAnimation.cancelAfFocusAnimationSingle(rect);
        rect.clearAnimation();
        rect.setAnimation(null);
    }

    private void resetRectanglesColor() {
        resetFaceRectangleColor();
        resetSingleFocusRectangleColor();
    }

    private void resetFaceRectangleColor() {
        for (String key : mFaceRectangles.keySet()) {
            mFaceRectangles.get(key)
                    .changeRectangleResource(0);
        }
    }

    private void resetSingleFocusRectangleColor() {
        ImageView rectSingle = (ImageView)mSingleAfRect
                .findViewById(R.id.center_auto_focus_rect);
        rectSingle.setBackgroundResource(R.drawable.cam_focus_indicator_white_icn);
    }

    /**
     * Change AF-Rectangle of representative face.
     */
    private void changeFacePriority(String facePositionKey) {
        TaggedRectangle targetRect = mFaceRectangles.get(facePositionKey);
        if (targetRect == null) {
            CameraLogger.e(TAG, "changeFacePriority() faceUuid " + facePositionKey
                            + " not found.");
            return;
        }
        Rect viewRect = targetRect.getFaceRect();
        // The rectangle is held in view coordinates. The state machine is given the centre of the
        // same area in device coordinates.
        Rect deviceRect = PositionConverter.getInstance().convertFaceToDevice(viewRect);
        Point point = new Point(deviceRect.centerX(), deviceRect.centerY());
        mStateMachine.sendEvent(
                StateMachineController.TransmitterEvent.EVENT_CHANGE_SELECTED_FACE, point);
    }

    /**
     * Change color of face AF-Rectangles depend on AutoFocus.
     *
     * @param faceUuid The target face.
     *
     * @param isSuccess The result of auto focus.
     */
    private void changeFaceColorByAutoFocusResult(String faceUuid, boolean isSuccess) {
        // Failure passes 0, the same value this class uses to reset face rectangle drawables.
        int resId = 0;
        // get how AF color result.
        if (isSuccess) {
            resId = R.drawable.cam_focus_indicator_green_for_touch_cap_icn;
        }
        // faceUuid must be a key of the map. The only caller passes keys taken from its key set.
        mFaceRectangles.get(faceUuid).changeRectangleResource(resId);
    }
}
