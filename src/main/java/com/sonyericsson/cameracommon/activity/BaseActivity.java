package com.sonyericsson.cameracommon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.sonyericsson.cameracommon.mediasaving.CameraStorageManager;
import com.sonyericsson.cameracommon.mediasaving.SavingTaskManager;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagManager;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.messagepopup.MessagePopupStateListener;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.sonyericsson.cameracommon.settings.CommonSettings;
import com.sonyericsson.cameracommon.sound.SoundPlayer;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.ProductConfig;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The base of the camera activities. It owns the message popup, the storage manager and the
 * common settings; it follows the way the device is held, keeps the screen on, ends the activity
 * after a while without use, and holds the camera back while a phone call is active.
 * <p>
 * A subclass sets up its camera in {@link #resumeAll()}, which {@code onResume} calls when no call
 * is active. During a call it shows {@link #getCallingDialog()} instead and calls
 * {@link #resumeFromIncomingCall()} once the call has ended. An activity that cannot run at all
 * skips this class's work with the {@code callOnX} methods.
 */
public abstract class BaseActivity extends Activity implements MessagePopupStateListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Time without use after which the activity ends itself.
     */
    private static final long AUTO_OFF_TIMEOUT_MILLIS = 3 * 60 * 1000;

    /**
     * The way the device is held, as the screen's layout follows it.
     */
    public enum LayoutOrientation {
        Portrait,
        Landscape
    }

    protected MessagePopup mMessagePopup;
    protected CameraStorageManager mStorageManager;
    protected SavingTaskManager mSavingTaskManager;
    protected GeotagManager mGeotagManager;
    protected SoundPlayer mSoundPlayer;
    protected CommonSettings mCommonSettings;
    /**
     * The popup on screen that the user cannot close, or null.
     */
    protected RotatableDialog mNonCancelableErrorDialog;

    private final Set<LayoutOrientationChangedListener> mOrientationListeners =
            new CopyOnWriteArraySet<LayoutOrientationChangedListener>();
    private final List<CameraStorageManager> mStorageManagers =
            new CopyOnWriteArrayList<CameraStorageManager>();

    private OrientationEventListener mOrientationEventListener;
    private LayoutOrientation mLastDetectedOrientation = LayoutOrientation.Landscape;
    private int mMountAngle;
    private int mSensorOrientationDegree;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mAutoOffLock = new Object();
    private boolean mIsAutoOffTimerEnabled = false;
    private final Runnable mAutoOffTask = new Runnable() {
        @Override
        public void run() {
            synchronized (mAutoOffLock) {
                mIsAutoOffTimerEnabled = false;
            }
            CameraLogger.i(TAG, "Not used for " + AUTO_OFF_TIMEOUT_MILLIS + " ms, ending.");
            terminateApplication();
        }
    };

    private PhoneStateListener mCallStateListener;
    /**
     * The popup shown instead of the camera while a call is active, or null.
     */
    private RotatableDialog mCallingDialog;

    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // The focus is held only to pause the playback of other apps.
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStorageManager = new CameraStorageManager(this);
        mCommonSettings = new CommonSettings(getContentResolver(), this);
        getMessagePopup();
        // Until the sensor reports, the device is taken to be held the way the screen is laid out,
        // which the sensor reports as the mount angle (270 at display rotation 90).
        mMountAngle = ProductConfig.getMountAngle(this);
        mSensorOrientationDegree = mMountAngle;
    }

    /**
     * Reloads the common settings, then sets the camera up with {@link #resumeAll()}, or, while a
     * call is active, shows {@link #getCallingDialog()} and waits for the call to end.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Another camera application may have changed them meanwhile.
        mCommonSettings.load();
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            resumeAll();
        } else {
            CameraLogger.i(TAG, "A call is active; the camera waits.");
            mCallingDialog = getCallingDialog();
            mCallStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    if (state == TelephonyManager.CALL_STATE_IDLE && mCallingDialog != null) {
                        resumeFromIncomingCall();
                    }
                }
            };
            telephony.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Stops following the device and drops the calling dialog. The auto-off timer keeps running,
     * so a paused activity ends after a while too.
     */
    @Override
    protected void onPause() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        dismissDialog();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(
                mAudioFocusListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        disableAutoOffTimer();
        mMessagePopup.dismissAll();
        mStorageManagers.clear();
        mOrientationListeners.clear();
        super.onDestroy();
    }

    /**
     * Only {@link Activity#onCreate}, for an activity that skips the camera set-up.
     */
    public void callOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only {@link Activity#onResume}, for an activity that skips the camera set-up.
     */
    public void callOnResume() {
        super.onResume();
    }

    /**
     * Only {@link Activity#onPause}, for an activity that skips the camera set-up.
     */
    public void callOnPause() {
        super.onPause();
    }

    /**
     * Only {@link Activity#onDestroy}, for an activity that skips the camera set-up.
     */
    public void callOnDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the camera up; called by {@code onResume} when no call is active.
     */
    public abstract void resumeAll();

    /**
     * Shows the popup that stands in for the camera while a call is active.
     *
     * @return the popup; it is dismissed when the call ends or the activity pauses.
     */
    public abstract RotatableDialog getCallingDialog();

    /**
     * Called once the call that held the camera back has ended.
     */
    public abstract void resumeFromIncomingCall();

    /**
     * @return the rectangle of the camera preview, or null without a preview.
     */
    protected abstract Rect getPreviewSize();

    /**
     * @return true if the menu may open now.
     */
    public abstract boolean isMenuAvailable();

    /**
     * Dismisses the calling dialog, if one is shown, and stops waiting for the call to end.
     */
    public void dismissDialog() {
        if (mCallingDialog != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
                    mCallStateListener, PhoneStateListener.LISTEN_NONE);
            mCallingDialog.dismiss();
            mCallingDialog = null;
        }
    }

    public MessagePopup getMessagePopup() {
        if (mMessagePopup == null) {
            mMessagePopup = new MessagePopup(this);
            mMessagePopup.setMessagePopupStateListener(this);
            addOrientationListener(mMessagePopup);
        }
        return mMessagePopup;
    }

    /**
     * Prepares the layer of the short messages ahead of the first one.
     */
    public void setupRotatableToast() {
        getMessagePopup().setupRotatableToast();
    }

    @Override
    public void onPopupShown(RotatableDialog dialog, boolean isCancelable) {
        if (!isCancelable) {
            mNonCancelableErrorDialog = dialog;
        }
    }

    @Override
    public void onPopupDismissed(RotatableDialog dialog) {
        if (dialog == mNonCancelableErrorDialog) {
            mNonCancelableErrorDialog = null;
        }
    }

    /**
     * Adds a listener of the way the device is held; one already added is not added twice.
     */
    public void addOrientationListener(LayoutOrientationChangedListener listener) {
        mOrientationListeners.add(listener);
    }

    public void removeOrientationListener(LayoutOrientationChangedListener listener) {
        mOrientationListeners.remove(listener);
    }

    /**
     * Starts following the device's orientation sensor until the activity pauses.
     */
    public void enableOrientation() {
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int degree) {
                    onSensorOrientationChanged(degree);
                }
            };
        }
        mOrientationEventListener.enable();
    }

    private void onSensorOrientationChanged(int degree) {
        // Unknown while the device lies flat: the last orientation stays.
        if (degree == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        mSensorOrientationDegree = degree;
        // The sensor counts from the device's natural orientation, the layout from the screen's.
        int screenDegree = (degree + mMountAngle) % 360;
        LayoutOrientation orientation =
                (45 < screenDegree && screenDegree <= 135)
                        || (225 < screenDegree && screenDegree <= 315)
                ? LayoutOrientation.Portrait
                : LayoutOrientation.Landscape;
        if (orientation != mLastDetectedOrientation) {
            mLastDetectedOrientation = orientation;
            for (LayoutOrientationChangedListener listener : mOrientationListeners) {
                listener.onLayoutOrientationChanged(orientation);
            }
        }
    }

    /**
     * @return the way the device was last seen held; landscape until the sensor tells.
     */
    public LayoutOrientation getLastDetectedOrientation() {
        return mLastDetectedOrientation;
    }

    /**
     * @return the last degree the orientation sensor reported, 0 to 359 from the device's
     *         natural orientation.
     */
    public int getSensorOrientationDegree() {
        return mSensorOrientationDegree;
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts counting the time without use, unless it is already counting. May be called from
     * any thread.
     */
    public void enableAutoOffTimer() {
        synchronized (mAutoOffLock) {
            if (!mIsAutoOffTimerEnabled) {
                mIsAutoOffTimerEnabled = true;
                mHandler.postDelayed(mAutoOffTask, AUTO_OFF_TIMEOUT_MILLIS);
            }
        }
    }

    /**
     * Stops counting the time without use. May be called from any thread.
     */
    public void disableAutoOffTimer() {
        synchronized (mAutoOffLock) {
            mIsAutoOffTimerEnabled = false;
            mHandler.removeCallbacks(mAutoOffTask);
        }
    }

    /**
     * Counts the time without use from now. May be called from any thread.
     */
    public void restartAutoOffTimer() {
        synchronized (mAutoOffLock) {
            disableAutoOffTimer();
            enableAutoOffTimer();
        }
    }

    public void terminateApplication() {
        finish();
    }

    /**
     * Adds a storage manager that the save destination is given to.
     */
    public void addStorageListener(CameraStorageManager storageManager) {
        if (!mStorageManagers.contains(storageManager)) {
            mStorageManagers.add(storageManager);
        }
    }

    public void removeStorageListener(CameraStorageManager storageManager) {
        mStorageManagers.remove(storageManager);
    }

    /**
     * Gives the save destination to every storage manager added.
     */
    public void setDestinationToSave() {
        for (CameraStorageManager storageManager : mStorageManagers) {
            storageManager.setDestinationToSave();
        }
    }

    /**
     * Pauses the audio other applications play, until this activity pauses.
     */
    public void pauseAudioPlayback() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(
                mAudioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Called on the UI thread after a picture is stored; a stored picture is announced to other
     * applications.
     */
    public void onStoreComplete(boolean success, Uri uri, String mimeType, int orientation) {
        if (success) {
            sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
        }
    }

    public CameraStorageManager getStorageManager() {
        return mStorageManager;
    }

    public SavingTaskManager getSavingTaskManager() {
        return mSavingTaskManager;
    }

    public GeotagManager getGeoTagManager() {
        return mGeotagManager;
    }

    public SoundPlayer getSoundPlayer() {
        return mSoundPlayer;
    }

    public CommonSettings getCommonSettings() {
        return mCommonSettings;
    }
}
