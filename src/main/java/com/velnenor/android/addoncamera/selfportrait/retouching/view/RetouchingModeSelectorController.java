package com.velnenor.android.addoncamera.selfportrait.retouching.view;

import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sonyericsson.cameracommon.rotatableview.RotatableImageView;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;
import com.velnenor.android.addoncamera.selfportrait.util.DatabaseUtils;
import com.velnenor.android.addoncamera.selfportrait.util.LocalEasyTrackerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link RetouchingModeSelectorController} control {@link RetouchingModeSelector}.
 *
 * <p>The client can register a listener for retouching dialog state change.
 */
public class RetouchingModeSelectorController implements RetouchingModeSelector, View.OnClickListener,
        RetouchingModeScrollerView.OnModeSelectListener, RetouchingModeList.ModeListChangeListener {

    private static final String TAG = RetouchingModeSelectorController.class.getSimpleName();
    private final SelfPortraitActivity mCameraActivity;
    private final RetouchingModeButton mSelectorButton;
    private RetouchingModeList mModeGroup;
    private RetouchingMode mCurrentMode;
    private RetouchingMode mUpdatedMode;
    private FrameLayout mWindow;
    private FaceSelectionObserverView mBackground;
    private RetouchingModeScrollerView mScroller;
    private List<StateListener> mListeners = new ArrayList<StateListener>();
    /**
     * This stays ORIENTATION_UNDEFINED until the first setSensorOrientation. Repeats are ignored
     * there, so the first real value always propagates.
     */
    private int mSensorOrientation = Configuration.ORIENTATION_UNDEFINED;
    private RotatableImageView mBtnBackToCaptureView;

    /**
     * {@link RetouchingModeSelectorController} constructor.
     * @param activity Activity instance.
     * @param mode Initial {@link RetouchingMode}
     * @param button {@link RetouchingModeButton}
     * @param window {@link FrameLayout}
     */
    public RetouchingModeSelectorController(SelfPortraitActivity activity, RetouchingMode mode,
            RetouchingModeButton button, FrameLayout window) {

        mCameraActivity = activity;
        mCurrentMode = mode;
        mUpdatedMode = mode;
        mSelectorButton = button;
        mWindow = window;

        // mWindow must be set before init, because setupDialog looks up the dialog views in it.
        init();
    }

    /**
     * Initialize.
     */
    private void init() {
        // A non-null mModeGroup marks setup as done. pause and release null it, so resume repeats
        // the setup, including the button click listener.
        if (mModeGroup == null) {
            mModeGroup = new RetouchingModeList(mCameraActivity);
            mModeGroup.addDataChangeListener(this);

            setCurrentMode(mUpdatedMode);
            setupDialog();
            mSelectorButton.setOnClickListener(this);
            mSelectorButton.setSensorOrientation(mSensorOrientation);
        }
    }

    /**
     * Changes retouching button visibility
     * @param visibility the parameters for button visibility.
     */
    public void setSelectorButtonVisibility(int visibility) {
        mSelectorButton.setVisibility(visibility);
    }

    public int getSelectorButtonVisibility() {
        return mSelectorButton.getVisibility();
    }

    /**
     * Display toast tip while toast tips are enabled, and count the display.
     */
    public void displayToastTip() {
        // The tip is shown only while tips are enabled, and every showing increases the stored
        // count.
        if (DatabaseUtils.isToastTipEnabled(mCameraActivity)) {
            mCameraActivity.getMessagePopup().showRotatableToastMessage(
                    R.string.cam_toast_style_remove_add,
                    Toast.LENGTH_SHORT,
                    RotatableToast.ToastPosition.CENTER);
            DatabaseUtils.increaseToastTipCount(mCameraActivity);
        }
    }

    /**
     * Create animation object which is used to display this view.
     * @return Animation for open
     */
    private Animation createOpenAnimation() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(RetouchingModeScrollerView.OPEN_ANIMATION_DURATION);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    /**
     * Open Retouching Mode Dialog.
     */
    @Override
    public void openDialog() {
        // The cancel listener and the toast tip are set up on every call, even when the scroller
        // is already open.
        registerCancelListener();
        if (!mScroller.isOpened()) {
            mScroller.open();
            // Orientation is applied after open, which rebuilds the list for the current
            // orientation and scrolls to the selection.
            mScroller.setSensorOrientation(mSensorOrientation);
            // The back button appears only after the slide-in ends, then fades in over the same
            // duration.
            mCameraActivity.postDelayedEvent(new Runnable() {
                @Override
                public void run() {
                    // A dialog closed meanwhile keeps the back button hidden.
                    if (!mScroller.isOpened()) {
                        return;
                    }
                    mBtnBackToCaptureView.setVisibility(View.VISIBLE);
                    mBtnBackToCaptureView.setOnClickListener(RetouchingModeSelectorController.this);
                    mBtnBackToCaptureView.startAnimation(createOpenAnimation());
                }
            }, RetouchingModeScrollerView.OPEN_ANIMATION_DURATION);
            // This runs after open, so listeners receive onOpened.
            notifyDialogState();
        }
    }

    /**
     * Close Retouching Mode Dialog.
     */
    @Override
    public void closeDialog() {
        closeDialog(true);
        // This is a reference comparison with the mode last reported, at first the mode given to
        // the constructor.
        if (mCurrentMode != mUpdatedMode) {
            LocalEasyTrackerUtil.sendEventRetouchingStyle(mUpdatedMode.styleName);
            mCurrentMode = mUpdatedMode;
        }
    }

    /**
     * Close Retouching Mode Dialog.
     * @param isAnimation Animation flag. If true, animation would be applied to close dialog.
     */
    public void closeDialog(boolean isAnimation) {
        // The back button is hidden at once, without a fade.
        mBtnBackToCaptureView.setVisibility(View.INVISIBLE);
        setInvisibleDialog(isAnimation);
        // The scroller already reports closed here, so listeners get onClosed, even when nothing
        // was actually closed.
        notifyDialogState();
    }

    /**
     * Set Invisible Retouching Mode Dialog Views.
     * @param isAnimation Animation flag. If true, animation would be applied to close dialog.
     * @return true if the dialog views were closed.
     */
    private boolean setInvisibleDialog(boolean isAnimation) {
        unregisterCancelListener();
        boolean result = false;
        // An animated close applies only to an open scroller. A non-animated close always hides
        // the view, as pause needs.
        if (!isAnimation || mScroller.isOpened()) {
            mScroller.close(isAnimation);
            mSelectorButton.requestLayout();
            mSelectorButton.invalidate();
            result = true;
        }
        return result;
    }

    /**
     * Pause the state of Retouching Mode Selector.
     */
    @Override
    public void pause() {
        // Closes without animation, so nothing is left animating while paused.
        closeDialog(false);
        mSelectorButton.setOnClickListener(null);

        if (mModeGroup != null) {
            mModeGroup.release();
            mModeGroup = null;
        }
    }

    /**
     * Resume the state of Retouching Mode Selector.
     */
    @Override
    public void resume() {
        init();
    }

    /**
     * Clear resources.
     */
    @Override
    public void release() {
        mSelectorButton.setOnClickListener(null);

        if (mModeGroup != null) {
            mModeGroup.release();
            mModeGroup = null;
        }
    }

    /**
     * Notify Dialog State.
     */
    private void notifyDialogState() {
        // Each listener gets onOpened or onClosed depending on the scroller state at the moment of
        // this call.
        for (StateListener listener : mListeners) {
            if (mScroller.isOpened()) {
                listener.onOpened();
            } else {
                listener.onClosed();
            }
        }
    }

    /**
     * Notify that retouching mode is selected.
     * @param mode Retouching Mode
     */
    private void notifyModeSelected(RetouchingMode mode) {
        for (StateListener listener : mListeners) {
            listener.onModeSelected(mode);
        }
    }

    /**
     * Set Current Mode @see {@link RetouchingMode}
     * @param mode the parameters for retouching.
     * @return true if setCurrentMode() succeeded, false otherwise.
     */
    @Override
    public boolean setCurrentMode(RetouchingMode mode) {
        boolean handled = false;
        // A null mode returns false. A non-null mode counts as handled even before the scroller
        // exists.
        if (mode != null) {
            if (mScroller != null) {
                mScroller.select(mode);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Set cancel listener.
     */
    private void registerCancelListener() {
        // A cancel from the background view takes the full closeDialog() path, the same as the
        // back button.
        mBackground.setOnCancelListener(new FaceSelectionObserverView.OnCancelListener() {
            @Override
            public void onCancel() {
                closeDialog();
            }
        });

        displayToastTip();
        mBackground.requestFocus();
    }

    /**
     * Unset cancel listener which is set on registerCancelListener().
     */
    private void unregisterCancelListener() {
        mBackground.setOnCancelListener(null);
        mBackground.clearFocus();
    }

    /**
     * Set Sensor orientation.
     * @param orientation Screen orientation.
     */
    @Override
    public void setSensorOrientation(int orientation) {
        // Repeated values are ignored, so the scroller list is rebuilt only on a real change.
        if (mSensorOrientation != orientation) {
            mSensorOrientation = orientation;

            if (mSelectorButton != null) {
                mSelectorButton.setSensorOrientation(mSensorOrientation);
            }
            if (mScroller != null) {
                mScroller.setSensorOrientation(mSensorOrientation);
            }
            if (mBtnBackToCaptureView != null) {
                mBtnBackToCaptureView.setSensorOrientation(mSensorOrientation);
            }
        }
    }

    /**
     * Set Listener.
     * @param listener for retouching mode dialog change state.
     * @see {@link StateListener}
     */
    @Override
    public void addStateListener(StateListener listener) {
        mListeners.add(listener);
    }

    /**
     * Remove Listener.
     * @param listener for retouching mode dialog change state.
     * @see {@link StateListener}
     */
    @Override
    public void removeStateListener(StateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Listener for data change in the mode list.
     *
     * @param modeList the mode list
     */
    @Override
    public void onModeListDataChanged(List<RetouchingMode> modeList) {
        // Reapply the current selection before updating the list.
        setCurrentMode(mUpdatedMode);

        // Passing false keeps the current scroll position when the list changes.
        if (mScroller != null) {
            mScroller.update(modeList, false);
        }
    }

    /**
     * Listener for mode group data update.
     */
    @Override
    public void onModeGroupDataUpdated() {
        // not used
    }

    /**
     * Called when the selector button or the back button is clicked.
     * @param v selected view
     */
    @Override
    public void onClick(View v) {
        if (v == mSelectorButton) {
            if (!mScroller.isOpened()) {
                // A click on a hidden selector button does not open the dialog.
                if (v.getVisibility() == View.VISIBLE) {
                    openDialog();
                }
            } else {
                closeDialog();
            }
        } else if (v == mBtnBackToCaptureView) {
            closeDialog();
        }
    }

    /**
     * Callback from the scroller view when one of the list item is selected.
     * @param mode the item being selected.
     *             If null, the dialog is closed.
     */
    @Override
    public void onModeSelect(RetouchingMode mode) {
        // A null mode means cancel, as the OnModeSelectListener contract states.
        if (mode != null) {
            setCurrentMode(mode);
            // mUpdatedMode holds the latest choice, which closeDialog() reports; mCurrentMode
            // keeps the mode last reported.
            mUpdatedMode = mode;
            notifyModeSelected(mode);
        } else {
            closeDialog();
        }
    }

    /**
     * Setup Dialog.
     */
    private void setupDialog() {
        if (mWindow != null) {
            mBackground = (FaceSelectionObserverView) mWindow
                    .findViewById(R.id.retouching_mode_face_selection_view);
            mBackground.setController(this);
            mBackground.setStateMachine(mCameraActivity.getStateMachine());

            mScroller = (RetouchingModeScrollerView) mWindow
                    .findViewById(R.id.retouching_mode_scroller);
            mScroller.close(true);
            // The activity must be set before any list update, because createModeView and
            // setSensorOrientation read it.
            mScroller.setCameraActivity(mCameraActivity);
            mScroller.setOnModeSelectListener(this);

            mBtnBackToCaptureView = (RotatableImageView) mWindow
                    .findViewById(R.id.retouching_mode_back_button);
        }
    }

    private static void trace(String format, Object... args) {
        CameraLogger.d(TAG, String.format(Locale.US, format, args));
    }

    private static void trace(String msg) {
        CameraLogger.d(TAG, msg);
    }
}
