/*
 * Guides a self portrait by voice: it plays spoken prompts from face positions that a portrait
 * navigation engine reports, and triggers the camera shutter once one or two faces sit inside
 * on-screen guide rectangles. After init wires the sound manager, handler and child views, show
 * sizes a drawing area from the display height and the preview aspect ratio, then shows either the
 * intro layout or the mode picker. The Start button enters ROTATE, and the FLIP sound's completion
 * calls doRotate, which computes guide rects, starts the engine and starts a watchdog timer.
 * Engine callbacks and check compare detected faces with those rects, play prompts or advance to
 * SHUTTER, and the NICE completion calls takePicture, which cancels the view and sends capture
 * events. The shared state is mCurState, mMode, mNaviStart and mLastUpdateFaceTime, which the
 * engine callbacks, the posted timer check and the button handlers all read or change.
 */
package com.velnenor.android.addoncamera.selfportrait.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draratro.nui.portraitnavi.PortraitNaviEngine;
import com.draratro.nui.portraitnavi.PortraitNaviListener;
import com.draratro.sba.FaceData;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;
import com.velnenor.android.addoncamera.selfportrait.CameraSize;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfPortrait;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.selfportrait.util.DatabaseUtils;
import com.velnenor.android.addoncamera.selfportrait.util.LocalEasyTrackerUtil;
import com.velnenor.android.addoncamera.selfportrait.util.SFManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen overlay for voice-guided self portraits. The user picks a mode (SET_NUM), presses
 * Start (ROTATE), and the FLIP sound's callback starts the engine in doRotate. Face updates then move
 * the state to GUIDE and later SHUTTER, and completion of sound 15 takes the picture. While
 * visible it consumes all touches and some keys.
 */
public class VoiceGuideView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {
    /**
     * Notified by show each time the overlay opens, and by cancel only when a visible overlay is
     * hidden.
     */
    public static interface VoiceGuideListener {
        void onShowVoiceGuide();

        void onHideVoiceGuide();
    }

    private StateMachineController mStateMachine;
    private static final String TAG = VoiceGuideView.class.getSimpleName();
    private static final boolean DEBUG_FLG = false;
    private static Paint mDebugPaint;
    private Context mContext;
    private PortraitNaviEngine mNavi;
    /**
     * True from the end of doRotate until cancel or REVIEW; it gates the watchdog's onNotFind and
     * whether cancel stops the engine.
     */
    private boolean mNaviStart = false;
    private SFManager mSF;

    /**
     * Holds SINGLE, PAIR or CLOSE_PAIR; it keeps its value between showings, so the picker reopens
     * on the last choice.
     */
    private int mMode = SINGLE;
    /**
     * Holds one of the state constants; its initial 0 equals both NONE and SET_NUM.
     */
    private int mCurState = 0;
    /**
     * -1 means no deferred setState is pending; any other value is the state waiting for the
     * current sound to end.
     */
    private int mWaitingState = -1;
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE; // 1 portrait ,2 landscape
    private Timer mTimer = null;
    private TimerTask mTimeTask = null;
    /**
     * Wall-clock time in ms of the last engine face update or watchdog firing; the timer check
     * measures silence from it.
     */
    private long mLastUpdateFaceTime = 0;
    /**
     * Serves both as the timer's repeat period and as the silence threshold, so at most one
     * onNotFind fires per period.
     */
    private static long TIMER_CHECK_PERIOD = 4000;
    private static long TIMER_CHECK_DELAY = 2000;

    private Handler mHandler;
    private Camera.Size mPreviewSize;
    /**
     * Drawing area in pixels: the display height, and a width scaled to the preview aspect ratio;
     * guide and face rects share this space.
     */
    private int mGUIWidth;
    private int mGUIHeight;
    private Rect[] mFaceRects;
    /**
     * One rect for SINGLE, two for the pair modes; check expects detected faces in the same order
     * as these rects.
     */
    private Rect[] mGuidRects;
    /**
     * Mode values and state values share one int range, so SET_NUM is 0 like NONE and PAIR is 2
     * like ROTATE.
     */
    private static final int SET_NUM = 0;
    private static final int SINGLE = 1;
    private static final int PAIR = 2;
    private static final int CLOSE_PAIR = 3;

    private static final int NONE = 0;
    private static final int ROTATE = 2;
    private static final int GUIDE = 3;
    private static final int SHUTTER = 4;
    private static final int REVIEW = 5;
    /**
     * A face passes on size only when the smaller of the guide and face areas divided by the
     * larger exceeds this ratio.
     */
    private static final float SIZE_PERCENT = 0.4f;
    /**
     * The allowed center offset is this fraction of the guide's mean half side, (height + width) /
     * 4.
     */
    public static final float CENTER_PERCENT = 0.8f;
    /**
     * Static and filled by initUI from resources, so every instance uses the values the latest
     * init read.
     */
    private static int dpWidth;
    private static int dpHeight;
    private static int dpClosePair;
    private static int dpPair;

    private ImageView mBtnBack;
    private ImageView mBackground;
    private LinearLayout mLayoutFirst;
    private LinearLayout mLayoutMode;
    private LinearLayout mViewSelf;
    private LinearLayout mViewPair;
    private LinearLayout mViewClose;
    private Button mBtnContinue;
    private Button mBtnStart;
    private RadioButton mSelfRadio;
    private RadioButton mPairRadio;
    private RadioButton mCloseRadio;
    /**
     * Landscape and portrait indicator bitmaps; release and setBackground recycle whichever of
     * them are non-null.
     */
    private Bitmap mSelfIndicateL;
    private Bitmap mSelfIndicateP;
    private Bitmap mPairIndicateL;
    private Bitmap mPairIndicateP;
    private Bitmap mClosePairIndicateL;
    private Bitmap mClosePairIndicateP;

    public VoiceGuideView(Context context) {
        super(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after the child views are inflated, because initUI looks them up by id, and before
     * show or cancel, which use mSF.
     */
    public void init(StateMachineController stateMachine, Context context) {
        mStateMachine = stateMachine;
        mContext = context;
        mSF = new SFManager(mContext, mSFManagerListener);
        mHandler = new Handler();
        initUI();
    }

    /**
     * Clearing the state machine makes a later takePicture send no capture events.
     */
    public void release() {
        mStateMachine = null;
        if (mSF != null) {
            mSF.release();
        }
        if (mSelfIndicateL != null) {
            mSelfIndicateL.recycle();
        }
        if (mSelfIndicateP != null) {
            mSelfIndicateP.recycle();
        }
        if (mPairIndicateL != null) {
            mPairIndicateL.recycle();
        }
        if (mPairIndicateP != null) {
            mPairIndicateP.recycle();
        }
        if (mClosePairIndicateL != null) {
            mClosePairIndicateL.recycle();
        }
        if (mClosePairIndicateP != null) {
            mClosePairIndicateP.recycle();
        }
    }

    /**
     * Returning true consumes every touch that reaches the overlay itself, so touches don't fall
     * through to the views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Swallows focus, camera, menu and back presses so the camera screen doesn't act on them while
     * the guide is up; other keys continue.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                // Do nothing.
        }
        return false;
    }

    /**
     * Back is handled on release, so the matching key-down was already consumed above.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancel();
                ((SelfPortraitActivity)mContext).getMessagePopup().showRotatableToastMessage(
                        R.string.cam_strings_voice_guide_toast_exit_txt, Toast.LENGTH_SHORT,
                        RotatableToast.ToastPosition.BOTTOM);
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                // Do nothing.
        }
        return false;
    }

    /**
     * The listener is told before the mContext check, so it hears onShowVoiceGuide even when init
     * never ran and nothing is shown.
     */
    public void show(Camera.Size size, PortraitNaviEngine navi) {
        if (mVoiceGuideListener != null) {
            mVoiceGuideListener.onShowVoiceGuide();
        }

        if (mContext != null) {

            mPreviewSize = size;

            Rect displayRect = CameraSize.getDisplayRect(mContext);
            mGUIHeight = displayRect.height();
            // Example: display height 1080 and preview 1280x720 give a width of 1080 * 1280 / 720
            // = 1920.
            mGUIWidth = mGUIHeight * mPreviewSize.width / mPreviewSize.height;

            setVisibility(View.VISIBLE);
            requestFocus();

            invalidate();

            mSF.playNoSound();

            mNavi = navi;
            // The engine is bound here, but doRotate starts it only after the FLIP sound ends.
            mNavi.setListener(mPortraitNaviListener);

            // Applies the current orientation's rotation to the layouts before one of them is made
            // visible.
            updateUI();

            // With the voice guide setting on, the intro layout shows first and its Continue
            // button later enters SET_NUM; otherwise SET_NUM starts at once.
            if (DatabaseUtils.isVoiceGuideEnabled(mContext)) {
                mLayoutMode.setVisibility(View.GONE);
                mLayoutFirst.setVisibility(View.VISIBLE);
                setBackground(null);
            } else {
                setState(SET_NUM, true);
                mLayoutMode.setVisibility(View.VISIBLE);
                mLayoutFirst.setVisibility(View.GONE);
                setBackground(null);
            }
            // Syncs the radios and row highlights with mMode, which may still hold the previous
            // session's choice.
            updateSelectedModeItemState();
        }
    }

    /**
     * Safe to call repeatedly: the hide and its notification happen only once, and the engine
     * stops only if it was started.
     */
    public void cancel() {
        if (getVisibility() == VISIBLE) {
            setVisibility(View.INVISIBLE);
            if (mVoiceGuideListener != null) {
                mVoiceGuideListener.onHideVoiceGuide();
            }
        }

        if (mNavi != null && mNaviStart) {
            stopTimer();
            mNavi.stop();
            mNaviStart = false;
            mNavi.setListener(null);
        }
        // Sounds always stop, even when the view was already hidden.
        mSF.stop();
    }

    private VoiceGuideListener mVoiceGuideListener;

    /**
     * Only the assignment is synchronized; reads of the listener elsewhere take no lock.
     */
    public synchronized void setListener(VoiceGuideListener listener) {
        mVoiceGuideListener = listener;
    }

    /**
     * Each prompt plays only while no sound is playing, so a spoken prompt is never cut off by the
     * next one.
     */
    private PortraitNaviListener mPortraitNaviListener = new PortraitNaviListener() {

        @Override
        public void onUpdateFace(FaceData[] faces) {
            // Refreshed on every update, even an empty one, so the watchdog fires only when the
            // engine stops reporting altogether.
            mLastUpdateFaceTime = System.currentTimeMillis();
            // In the pair modes check may also call onTiltUp or onTiltDown before it returns
            // false.
            if (check(faces)) {
                onFixed();
            }

            // PAIR shares the value 2 with ROTATE, so this branch runs in the ROTATE state: the
            // first face update after the start sounds finish moves to GUIDE.
            if (mCurState == PAIR) {
                if (!mSF.isPlaying()) {
                    setState(GUIDE, true);
                }
            }
        }

        @Override
        public void onFixed() {
            // Not forced, and no sound is playing here, so setState applies SHUTTER at once
            // without deferring it.
            if (mCurState == GUIDE && !mSF.isPlaying()) {
                setState(SHUTTER, false);
            }
        }

        @Override
        public void onNotFind() {
            // Reached both from the engine and from the watchdog; the prompt depends on whether
            // one or two people are expected.
            if (mCurState == GUIDE || mCurState == PAIR) {
                if (!mSF.isPlaying()) {
                    if (mMode == SINGLE) {
                        mSF.play(7);
                    } else {
                        mSF.play(18);
                    }
                }
            }
        }

        @Override
        public void onNotFindOneOfYou() {
            if (mCurState == GUIDE || mCurState == PAIR) {
                if (!mSF.isPlaying()) {
                    mSF.play(6);
                }
            }
        }

        @Override
        public void onTiltDown() {
            if (mCurState == GUIDE && !mSF.isPlaying()) {
                mSF.play(11);
            }
        }

        @Override
        public void onTiltLeft() {
            if (mCurState == GUIDE && !mSF.isPlaying()) {
                mSF.play(12);
            }
        }

        @Override
        public void onTiltRight() {
            if (mCurState == GUIDE && !mSF.isPlaying()) {
                mSF.play(13);
            }
        }

        @Override
        public void onTiltUp() {
            if (mCurState == GUIDE && !mSF.isPlaying()) {
                mSF.play(10);
            }
        }

        @Override
        public void onBringCloser() {
            if (mCurState == GUIDE && !mSF.isPlaying()) {
                mSF.play(9);
            }
        }

        @Override
        public void onPutFurther() {
            if (mCurState == GUIDE && !mSF.isPlaying()) {
                mSF.play(8);
            }
        }

        @Override
        public void onGetCloser() {
            if (mCurState == GUIDE && !mSF.isPlaying()) {
                mSF.play(14);
            }
        }

        // Left empty, so this engine hint produces no prompt.
        @Override
        public void onStandFurtherAway() {
        }

    };

    /**
     * Only FLIP and NICE completions drive the flow; every other sound's completion is ignored.
     */
    private SFManager.Listener mSFManagerListener = new SFManager.Listener() {

        @Override
        public void OnCompletion(int soundId) {
            switch (soundId) {
                case SFManager.FLIP:
                    doRotate();
                    break;
                case SFManager.NICE:
                    doNice();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The task runs on the Timer's own thread and posts its check to the UI thread, which the
     * view's other prompts and sounds use. Callers stop the timer first because a java.util.Timer
     * cannot schedule the same TimerTask twice or run after cancel.
     */
    private void startTimer() {

        // Reuses an existing Timer; stopTimer nulls both fields, so after it a fresh Timer and
        // task are made.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimeTask == null) {
            mTimeTask = new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: with a 2000 ms delay and a 4000 ms period, checks run at 2
                            // s, 6 s and 10 s; if the last update was at 1 s, the check at 6 s
                            // sees 5000 ms and fires, then the reset makes the check at 10 s see
                            // exactly 4000 ms and fire again.
                            if (System.currentTimeMillis() - mLastUpdateFaceTime
                                    >= TIMER_CHECK_PERIOD) {
                                // Skips the prompt once the engine is stopped, because a task that
                                // is already queued can still run after stopTimer.
                                if (mNaviStart) {
                                    mPortraitNaviListener.onNotFind();
                                    mLastUpdateFaceTime = System.currentTimeMillis();
                                }
                            }
                        }
                    });
                }
            };
        }

        mTimer.schedule(mTimeTask, TIMER_CHECK_DELAY, TIMER_CHECK_PERIOD);
    }

    /**
     * Both are cancelled and nulled, which lets startTimer build a fresh pair on the next run.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimeTask != null) {
            mTimeTask.cancel();
            mTimeTask = null;
        }
    }

    private void setMode(int mode) {
        mMode = mode;
    }

    /**
     * force_flg stops the current sound first. Otherwise, while a sound plays, the state is stored
     * in mWaitingState and one retry is posted after 200 ms. While that retry is pending, further
     * deferred requests are ignored, because mWaitingState is reset to -1 only when a state is
     * actually applied.
     */
    private void setState(final int state, boolean force_flg) {

        // After a forced stop, the isPlaying check below decides whether the state applies now or
        // is deferred.
        if (force_flg) {
            mSF.stop();
        }

        if (mSF.isPlaying()) {
            if (mWaitingState == -1) {
                mWaitingState = state;
                Runnable run = new Runnable() {

                    @Override
                    public void run() {
                        // The retry is unforced, so it applies only if the sound has ended by
                        // then.
                        setState(mWaitingState, false);
                    }
                };
                mHandler.postDelayed(run, 200);
            }
        } else {

            mWaitingState = -1;

            // Each state sets the visible controls and starts its prompts; ROTATE and SHUTTER each
            // queue two sounds.
            switch (state) {
                case SET_NUM:
                    mLayoutMode.setVisibility(VISIBLE);
                    mBtnBack.setVisibility(View.GONE);
                    mSF.play(0);
                    break;
                case GUIDE:
                    mLayoutMode.setVisibility(View.GONE);
                    mBtnBack.setVisibility(View.VISIBLE);
                    mSF.play(2);
                    break;
                case ROTATE:
                    mLayoutMode.setVisibility(View.GONE);
                    mBtnBack.setVisibility(View.VISIBLE);
                    // The FLIP sound's callback is what starts the engine.
                    mSF.play(1);
                    mSF.play(4);
                    break;
                case SHUTTER:
                    mSF.play(3);
                    mSF.play(15);
                    break;
                case REVIEW:
                    // Stops the timer and engine but leaves the engine listener attached, unlike
                    // cancel.
                    stopTimer();
                    mNavi.stop();
                    mNaviStart = false;
                    break;
                default:
                    break;
            }
            // The state is recorded only after its sounds start, so callbacks that test mCurState
            // see the old state until then.
            mCurState = state;
        }
    }

    /**
     * Recomputes the guide rects for the current mode and orientation and restarts the engine. It
     * runs after FLIP and again on an orientation change. Each start resets the face timestamp
     * and restarts the timer, so the watchdog waits a full period.
     */
    public void doRotate() {
        // getGuideRects uses mGUIWidth and mGUIHeight, so show must have run first.
        mGuidRects = getGuideRects(mContext, mMode, mOrientation);
        mNavi.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

        switch (mMode) {
            case SINGLE:
                if (mGuidRects != null) {
                    // Converts the guide rect to fractions of the drawing area; for example, left
                    // 660 in a width of 1920 becomes about 0.344.
                    float top = (float)mGuidRects[0].top / (float)mGUIHeight;
                    float bottom = (float)mGuidRects[0].bottom / (float)mGUIHeight;
                    float left = (float)mGuidRects[0].left / (float)mGUIWidth;
                    float right = (float)mGuidRects[0].right / (float)mGUIWidth;
                    // The engine receives a landscape flag: true only for landscape.
                    mNavi.startSingleMode(left, top, right, bottom, mOrientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);

                    // Each start resets the face timestamp so the new watchdog measures silence
                    // from now.
                    mLastUpdateFaceTime = System.currentTimeMillis();
                    stopTimer();
                    startTimer();
                }
                break;
            case PAIR:
                mNavi.startDuetMode(mOrientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
                mLastUpdateFaceTime = System.currentTimeMillis();
                stopTimer();
                startTimer();
                break;
            case CLOSE_PAIR:
                mNavi.startCoupleMode(0.2f, 0.5f, 0.5f, mOrientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
                mLastUpdateFaceTime = System.currentTimeMillis();
                stopTimer();
                startTimer();
                break;
            default:
                break;
        }
        // Set even when SINGLE had no rects and no engine mode was started.
        mNaviStart = true;
    }

    /**
     * Runs when the NICE sound completes.
     */
    public void doNice() {
        takePicture();
    }

    /**
     * cancel runs first so the engine, timer and sounds stop before the capture; the touch then
     * release pair imitates a shutter press from the voice guide source.
     */
    public void takePicture() {
        cancel();
        if (mStateMachine != null) {
            // Skipped after release, which clears the state machine.
            mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, false);
            mStateMachine.sendEvent(StateMachineController.TransmitterEvent.EVENT_CAPTURE_BUTTON_RELEASE,
                    StateMachineController.TouchEventSource.VOICE_GUIDE_OK);
        }
    }

    /**
     * Recycles both given bitmaps when they are non-null and decodes a new bitmap from defaultId
     * on every call; the fields passed in are not nulled here.
     */
    private void setBackground(Resources res, Bitmap landscapeBmp, Bitmap portraitBmp, int defaultId) {
        if (landscapeBmp != null) {
            landscapeBmp.recycle();
        }
        if (portraitBmp != null) {
            portraitBmp.recycle();
        }

        Bitmap bmp = BitmapFactory.decodeResource(res, defaultId);
        setBackground(new BitmapDrawable(res, bmp));
    }

    /**
     * Routes View.setBackground to the background ImageView, so setBackground(null) clears that
     * image rather than the view's own background.
     */
    @Override
    public void setBackground(Drawable drawable) {
        mBackground.setImageDrawable(drawable);
    }

    private void initUI() {
        // getDimension returns pixels; getGuideRects later passes these values through dip2px.
        dpWidth = (int)mContext.getResources().getDimension(R.dimen.voice_guide_view_rect_width);
        dpHeight = (int)mContext.getResources().getDimension(R.dimen.voice_guide_view_rect_height);
        dpClosePair = (int)mContext.getResources().getDimension(
                R.dimen.voice_guide_view_rect_closepair);
        dpPair = (int)mContext.getResources().getDimension(R.dimen.voice_guide_view_rect_pair);

        mBtnContinue = (Button)findViewById(R.id.next);
        mBtnStart = (Button)findViewById(R.id.start);
        mLayoutFirst = (LinearLayout)findViewById(R.id.firstView);
        mLayoutMode = (LinearLayout)findViewById(R.id.modeLayout);
        mBtnBack = (ImageView)findViewById(R.id.back);
        mBtnBack.setVisibility(View.GONE);
        mBackground = (ImageView)findViewById(R.id.background);

        mViewSelf = (LinearLayout)findViewById(R.id.modeSelfView);
        mViewPair = (LinearLayout)findViewById(R.id.modePairView);
        mViewClose = (LinearLayout)findViewById(R.id.modeClosePairView);
        mSelfRadio = (RadioButton)findViewById(R.id.selfRadio);
        mPairRadio = (RadioButton)findViewById(R.id.pairRadio);
        mCloseRadio = (RadioButton)findViewById(R.id.closepairRadio);

        mBtnContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button first asks the activity's view finder whether the voice guide
                // dialog is open and does nothing if it isn't.
                if (isVoiceGuideOpened()) {
                    setState(SET_NUM, true);
                    mLayoutFirst.setVisibility(View.GONE);
                    mLayoutMode.setVisibility(View.VISIBLE);
                }
            }
        });

        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVoiceGuideOpened()) {
                    cancel();
                    ((SelfPortraitActivity)mContext)
                            .getMessagePopup()
                            .showRotatableToastMessage(
                                    R.string.cam_strings_voice_guide_toast_exit_txt, Toast.LENGTH_SHORT,
                                    RotatableToast.ToastPosition.BOTTOM);
                }
            }
        });

        // Both the radios and their row containers select a mode, through onCheckedChanged and
        // onClick.
        mSelfRadio.setOnCheckedChangeListener(this);
        mPairRadio.setOnCheckedChangeListener(this);
        mCloseRadio.setOnCheckedChangeListener(this);

        mViewSelf.setOnClickListener(this);
        mViewPair.setOnClickListener(this);
        mViewClose.setOnClickListener(this);

        mBtnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVoiceGuideOpened()) {
                    setMode(mMode);
                    // Forced, so any prompt still playing stops and the start sounds begin at
                    // once.
                    setState(ROTATE, true);
                    // The mode layout must be GONE before updateBackgroundImage, which draws an
                    // indicator only in that case.
                    mLayoutMode.setVisibility(View.GONE);
                    updateBackgroundImage();

                    SelfPortrait status;
                    switch (mMode) {
                        case PAIR:
                            status = SelfPortrait.PAIR;
                            break;
                        case CLOSE_PAIR:
                            status = SelfPortrait.CLOSEPAIR;
                            break;
                        case SINGLE:
                        default:
                            status = SelfPortrait.SELF;
                    }
                    // Reports the chosen mode to tracking, with SINGLE and any unknown value both
                    // reported as SELF.
                    LocalEasyTrackerUtil.sendEvent(status);
                }
            }
        });
    }

    /**
     * Row clicks change the mode only while choosing, so taps after Start leave mMode alone.
     */
    @Override
    public void onClick(View v) {
        if (isVoiceGuideOpened()) {
            if (mCurState == SET_NUM) {
                if (v == mViewSelf) {
                    mMode = SINGLE;
                } else if (v == mViewPair) {
                    mMode = PAIR;
                } else if (v == mViewClose) {
                    mMode = CLOSE_PAIR;
                }
                updateSelectedModeItemState();
            }
        }
    }

    /**
     * Ignores isChecked, so the sender's mode is taken on any change reported while in SET_NUM;
     * unlike onClick, it doesn't check that the dialog is open.
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        if (mCurState == SET_NUM) {
            if (v == mSelfRadio) {
                mMode = SINGLE;
            } else if (v == mPairRadio) {
                mMode = PAIR;
            } else if (v == mCloseRadio) {
                mMode = CLOSE_PAIR;
            }
            updateSelectedModeItemState();
        }
    }

    private boolean isVoiceGuideOpened() {
        return ((SelfPortraitActivity)mContext).getViewFinder().isVoiceGuideDialogOpened();
    }

    /**
     * Exactly one radio and row end up selected; an unknown mode leaves them all as they were.
     */
    private void updateSelectedModeItemState() {
        switch (mMode) {
            case SINGLE:
                setRadioButtonState(mSelfRadio, mViewSelf, true);
                setRadioButtonState(mPairRadio, mViewPair, false);
                setRadioButtonState(mCloseRadio, mViewClose, false);
                break;
            case PAIR:
                setRadioButtonState(mSelfRadio, mViewSelf, false);
                setRadioButtonState(mPairRadio, mViewPair, true);
                setRadioButtonState(mCloseRadio, mViewClose, false);
                break;
            case CLOSE_PAIR:
                setRadioButtonState(mSelfRadio, mViewSelf, false);
                setRadioButtonState(mPairRadio, mViewPair, false);
                setRadioButtonState(mCloseRadio, mViewClose, true);
                break;
            default:
                break;
        }
    }

    /**
     * The listener is detached while setChecked runs so this change doesn't call onCheckedChanged
     * and update the state again.
     */
    private void setRadioButtonState(RadioButton btn, View v, boolean checked) {
        btn.setOnCheckedChangeListener(null);
        btn.setChecked(checked);
        btn.setOnCheckedChangeListener(this);
        if (checked) {
            v.setBackgroundResource(R.drawable.cam_shortcut_dialog_item_highlighted_rect_icn);
        } else {
            v.setBackground(null);
        }
    }

    /**
     * Draws an indicator only after the mode picker is hidden; landscape uses the icn_indicates
     * images and portrait the icn_v_indicates images.
     */
    private void updateBackgroundImage() {
        if (mLayoutMode.getVisibility() == View.GONE) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                switch (mMode) {
                    case SINGLE:
                        setBackground(mContext.getResources(), mSelfIndicateL, mSelfIndicateP,
                                R.drawable.icn_indicates_self);
                        break;
                    case PAIR:
                        setBackground(mContext.getResources(), mPairIndicateL, mPairIndicateP,
                                R.drawable.icn_indicates_pair);
                        break;
                    case CLOSE_PAIR:
                        setBackground(mContext.getResources(), mClosePairIndicateL,
                                mClosePairIndicateP, R.drawable.icn_indicates_close_pair);
                        break;
                    default:
                        setBackground(mContext.getResources(), mSelfIndicateL, mSelfIndicateP,
                                R.drawable.icn_indicates_self);
                        break;
                }
            } else {
                switch (mMode) {
                    case SINGLE:
                        setBackground(mContext.getResources(), mSelfIndicateP, mSelfIndicateL,
                                R.drawable.icn_v_indicates_self);
                        break;
                    case PAIR:
                        setBackground(mContext.getResources(), mPairIndicateP, mPairIndicateL,
                                R.drawable.icn_v_indicates_pair);
                        break;
                    case CLOSE_PAIR:
                        setBackground(mContext.getResources(), mClosePairIndicateP,
                                mClosePairIndicateL, R.drawable.icn_v_indicates_close_pair);
                        break;
                    default:
                        setBackground(mContext.getResources(), mSelfIndicateP, mSelfIndicateL,
                                R.drawable.icn_v_indicates_self);
                        break;
                }
            }
        }
    }

    /**
     * Landscape restores both layouts to their unrotated position.
     */
    private void setLandscapeView() {
        mLayoutFirst.setRotation(0);
        mLayoutMode.setRotation(0);
        updateBackgroundImage();
    }

    /**
     * Portrait turns both layouts a quarter turn counter-clockwise; the overlay itself is not
     * rotated.
     */
    private void setPortraitView() {
        mLayoutFirst.setRotation(-90);
        mLayoutMode.setRotation(-90);
        updateBackgroundImage();
    }

    /**
     * Rounds to the nearest pixel; for example, density 3 turns 100.2 dp into 300.6 + 0.5, which
     * truncates to 301.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding; for example, 301 px at density 3 gives 100.33 +
     * 0.5, which truncates to 100.
     */
    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5f);
    }

    /**
     * Returns null for any mode other than the three known ones.
     */
    private Rect[] getGuideRects(Context context, int mode, int orientation) {
        Rect[] rects = null;
        int width = mGUIWidth;
        int height = mGUIHeight;

        int w = dip2px(context, dpWidth);
        int h = dip2px(context, dpHeight);
        switch (mode) {
            case SINGLE:
                Rect rect0 = new Rect(0, 0, w, h);
                // Centers the rect; for example, a 1920x1080 area and a 600x600 rect give x0 = 960
                // - 300 + 0.5, which becomes 660, and y0 = 240.
                int x0 = (int)(width / 2.0f - w / 2.0f + 0.5f);
                int y0 = (int)(height / 2.0f - h / 2.0f + 0.5f);
                rect0.offsetTo(x0, y0);

                rects = new Rect[] {
                    rect0
                };
                break;
            case PAIR:
            case CLOSE_PAIR:

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int distance = 0;
                    if (mode == PAIR) {
                        distance = dip2px(context, dpPair);
                    } else {
                        distance = dip2px(context, dpClosePair);
                    }

                    Rect rect_left = new Rect(0, 0, w, h);
                    // The two rects sit on either side of a centered gap of size distance; for
                    // example, width 1920, w 400 and distance 100 put the left rect at 510 to 910
                    // and the right rect at 1010 to 1410.
                    int w_left = (int)(width / 2.0f - w - distance / 2.0f + 0.5f);
                    int h_left = (int)(height / 2.0f - h / 2.0f + 0.5f);
                    rect_left.offsetTo(w_left, h_left);

                    Rect rect_right = new Rect(rect_left);
                    rect_right.offsetTo(rect_left.right + distance, rect_left.top);

                    rects = new Rect[] {
                            rect_left, rect_right
                    };
                } else { // 1
                    // In portrait the rects stack vertically, so w is capped to half the height to
                    // keep both inside the area.
                    if (w * 2 > height) {
                        w = height / 2;
                    }

                    // Width and height are swapped here (h wide, w tall) to match the layouts
                    // rotated a quarter turn in portrait.
                    Rect rect_top = new Rect(0, 0, h, w);
                    rect_top.offsetTo((width - h) / 2, 0);

                    Rect rect_bottom = new Rect(rect_top);
                    rect_bottom.offset(0, w);

                    // The bottom rect comes first, matching check's portrait ordering, which puts
                    // the face with the larger top first.
                    rects = new Rect[] {
                            rect_bottom, rect_top
                    };
                }
                break;
            default:
        }
        return rects;
    }

    /**
     * Returns true when the detected faces match the guide rects; engine face areas are fractions
     * of the frame and are scaled here into the drawing area.
     */
    private boolean check(FaceData[] faces) {
        if (faces == null || faces.length < 1) {
            return false;
        }

        if (mGuidRects == null || mGuidRects.length < 1) {
            return false;
        }

        int len = 0;
        for (int i = 0; i < faces.length; i++) {
            if (faces[i] != null) {
                len++;
            }
        }

        if (len < 1) {
            return false;
        }
        Rect[] rects = new Rect[len];

        // The rects are packed: a null face leaves no gap.
        for (int i = 0, j = 0; faces != null && i < faces.length; i++) {
            if (faces[i] == null) {
                continue;
            }
            int x = Math.round(faces[i].areaInfo.x * mGUIWidth);
            int y = Math.round(faces[i].areaInfo.y * mGUIHeight);
            int w = Math.round(faces[i].areaInfo.width * mGUIWidth);
            int h = Math.round(faces[i].areaInfo.height * mGUIHeight);
            rects[j++] = new Rect(x, y, x + w, y + h);
        }

        // Orders the first two faces to match the guide order: in portrait the lower face comes
        // first, in landscape the leftmost. When they are swapped, any faces beyond two are
        // dropped.
        if (rects.length >= 2) {
            Rect[] left_and_right = new Rect[2];

            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                boolean flg = rects[0].top < rects[1].top;
                if (flg) {
                    left_and_right[0] = rects[1];
                    left_and_right[1] = rects[0];
                    rects = left_and_right;
                }
            } else { // Landscape
                boolean flg = rects[0].left > rects[1].left;
                if (flg) {
                    left_and_right[0] = rects[1];
                    left_and_right[1] = rects[0];
                    rects = left_and_right;
                }
            }
        }

        // Example: a 600x600 guide and a 400x400 face give an area ratio of 160000 / 360000 =
        // 0.44, which passes; the radius is (600 + 600) / 4 * 0.8 = 240, so centers 200 apart pass
        // (40000 <= 57600).
        if (mGuidRects.length == 1) {
            Rect guidRect = new Rect(mGuidRects[0]);
            Rect detectedRect = new Rect(rects[0]);
            int sizeGuide = guidRect.height() * guidRect.width();
            int sizeDetected = detectedRect.height() * detectedRect.width();
            float size_diff = (float)Math.min(sizeGuide, sizeDetected)
                    / (float)Math.max(sizeGuide, sizeDetected);
            int distanceSqr = (guidRect.centerX() - detectedRect.centerX())
                    * (guidRect.centerX() - detectedRect.centerX())
                    + (guidRect.centerY() - detectedRect.centerY())
                    * (guidRect.centerY() - detectedRect.centerY());
            int radius = Math.round((guidRect.height() + guidRect.width()) / 4.0f * CENTER_PERCENT);
            boolean flg_Center = distanceSqr <= radius * radius;
            boolean flg_Size = size_diff > SIZE_PERCENT;

            return flg_Center && flg_Size;
        } else {

            // Two guides but only one detected face can never match.
            if (rects.length < 2) {
                return false;
            }

            int sizeGuide0 = (mGuidRects[0].height() * mGuidRects[0].width());
            int sizeGuide1 = (mGuidRects[1].height() * mGuidRects[1].width());
            int sizeDetected0 = rects[0].height() * rects[0].width();
            int sizeDetected1 = rects[1].height() * rects[1].width();
            float size_diff0 = (float)Math.min(sizeGuide0, sizeDetected0)
                    / (float)Math.max(sizeGuide0, sizeDetected0) * 1;
            float size_diff1 = (float)Math.min(sizeGuide1, sizeDetected1)
                    / (float)Math.max(sizeGuide1, sizeDetected1) * 1;

            int distanceSqr00
                    = (mGuidRects[0].centerX() - rects[0].centerX())
                            * (mGuidRects[0].centerX() - rects[0].centerX())
                            + (mGuidRects[0].centerY() - rects[0].centerY())
                            * (mGuidRects[0].centerY() - rects[0].centerY());
            int distanceSqr11 = (mGuidRects[1].centerX() - rects[1].centerX())
                    * (mGuidRects[1].centerX() - rects[1].centerX())
                    + (mGuidRects[1].centerY() - rects[1].centerY())
                    * (mGuidRects[1].centerY() - rects[1].centerY());

            int radius0 = Math
                    .round((mGuidRects[0].height() + mGuidRects[0].width()) / 4.0f * CENTER_PERCENT);
            int radius1 = Math
                    .round((mGuidRects[1].height() + mGuidRects[1].width()) / 4.0f * CENTER_PERCENT);

            int distance00 = (int)Math.round(Math.sqrt(distanceSqr00));
            int distance11 = (int)Math.round(Math.sqrt(distanceSqr11));

            boolean flg_Center0 = distance00 <= radius0;
            boolean flg_Center1 = distance11 <= radius1;
            // In portrait both centers being inside is enough, and face size is not checked.
            if (flg_Center0 && flg_Center1 && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }

            if (flg_Center0 && flg_Center1 && size_diff0 > SIZE_PERCENT
                    && size_diff1 > SIZE_PERCENT) {
                return true;
            }

            // When there is no match but both faces sit off-center the same way, check calls the
            // tilt prompts itself; portrait tests X because its layouts are rotated a quarter
            // turn.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (rects[0].centerX() < mGuidRects[0].centerX() - radius0
                        && rects[1].centerX() < mGuidRects[1].centerX() - radius0) {
                    mPortraitNaviListener.onTiltUp();
                } else if (rects[0].centerX() > mGuidRects[0].centerX() + radius0
                        && rects[1].centerX() > mGuidRects[1].centerX() + radius0) {
                    mPortraitNaviListener.onTiltDown();
                }
            } else {
                if (rects[0].centerY() < mGuidRects[0].centerY() - radius0
                        && rects[1].centerY() < mGuidRects[1].centerY() - radius0) {
                    mPortraitNaviListener.onTiltUp();
                } else if (rects[0].centerY() > mGuidRects[0].centerY() + radius0
                        && rects[1].centerY() > mGuidRects[1].centerY() + radius0) {
                    mPortraitNaviListener.onTiltDown();
                }
            }

            return false;
        }

    }

    /**
     * Ignored while the overlay is hidden, so an orientation change that arrives then is not
     * recorded.
     */
    public void setSensorOrientation(int orientation) {
        if (getVisibility() == VISIBLE) {
            if (mOrientation != orientation) {
                mOrientation = orientation;
                updateUI();
                if (mMode != SET_NUM) {
                    // Restarts the engine with guide rects rebuilt for the new orientation, but
                    // only once it has been started.
                    if (mNaviStart && mNavi != null) {
                        doRotate();
                    }
                }
            }
        }
    }

    /**
     * Orientation decides the layouts' rotation and the indicator image; while the intro layout is
     * showing, the background image is cleared again.
     */
    private void updateUI() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeView();
        } else {
            setPortraitView();
        }
        if (mLayoutFirst.getVisibility() == View.VISIBLE) {
            setBackground(null);
        }
    }

    /**
     * Only calls the superclass; the view draws nothing of its own.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
