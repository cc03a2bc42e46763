/*
 * Reacts to camera temperature alerts on behalf of a SelfPortraitActivity. bindThermalService
 * binds to a system monitor service, and on connection the camera's current thermal level is read
 * once: at warning or critical level the activity is told it is hot, a toast is shown, and the
 * activity is finished after a two-second delay. While bound, and while no startup shutdown is
 * pending, an over-critical broadcast reads a string resource that picks a dialog: a shutdown
 * notice or a yes/no question. Both dialogs end the activity through finishOnHighTemperature, and
 * unbindThermalService releases the binding.
 */
package com.velnenor.android.addoncamera.selfportrait;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.psm.sysmonservice.ISysmonService;

/**
 * ThermalAlertReceiver is a Activity controller for the display the state of temporary abnormally
 * temperature.
 */
public class ThermalAlertReceiver extends BroadcastReceiver {
    private static final String TAG = "ThermalAlertReceiver";

    // Customize setting
    private static final int THERMAL_WAIT_TIME = 2000;
    /**
     * These are the two values the thermal_camera_action resource may hold; onReceive shows no
     * dialog for any other value.
     */
    private static final String THERMAL_CUSTOM_KEY_WARNING = "warning";
    private static final String THERMAL_CUSTOM_KEY_SHUTDOWN = "shutdown";

    // local define
    private static final String SYSMON_SERVICE = "com.sonyericsson.psm.sysmonservice.ISysmonService";

    // Broadcast intent
    /**
     * Broadcast action : thermal alert
     */
    public static final String ACTION_CAMERA_HEATED_OVER_CRITICAL =
            "com.sonyericsson.psm.action.CAMERA_HEATED_OVER_CRITICAL";
    /**
     * Broadcast action : thermal cooled normal
     */
    public static final String ACTION_CAMERA_COOLED_DOWN_NORMAL =
            "com.sonyericsson.psm.action.CAMERA_COOLED_DOWN_NORMAL";

    // Temperature level
    private static final int CAMERA_NORMAL = 600;
    /**
     * These are the levels returned by getThermalLevelForCamera; 603 and 604 end the activity at
     * startup, while 600 and any unknown value leave it running.
     */
    private static final int CAMERA_CRITICAL = 604;
    private static final int CAMERA_WARNING = 603;

    private final SelfPortraitActivity mActivity;
    private ISysmonService mSysmonService;
    private final ServiceConnection mServiceConnectionSysmon;

    /**
     * Set from the result of bindService and cleared by unbindThermalService; onReceive ignores
     * every broadcast while it is false.
     */
    private boolean mIsBindSysmonService;
    /**
     * Starts as shutdown, so if the first resource lookup fails the critical dialog is shown;
     * after a failed lookup, whatever value was last read is kept.
     */
    private String mSetting = THERMAL_CUSTOM_KEY_SHUTDOWN;
    /**
     * Set when the startup check finds a high level, so later broadcasts add no dialog on top of
     * the pending finish; each bind and unbind resets it.
     */
    private boolean mIsAlreadyHighTemperature = false;
    private final Handler mMessageHandler;

    ThermalAlertReceiver(SelfPortraitActivity act) {
        super();
        mActivity = act;
        mServiceConnectionSysmon = new ServiceConnectionSysmon();
        // Created on the constructing thread, so the delayed finish posted by lazyAbort runs on
        // that thread's looper.
        mMessageHandler = new Handler();
    }

    /**
     * Runs once per service connection with the level read at that moment; warning and critical
     * are handled alike, and both start the delayed finish.
     */
    private void checkStartupStatus(int level, String service) {
        mIsAlreadyHighTemperature = false;
        switch (level) {
            case CAMERA_CRITICAL:
                mIsAlreadyHighTemperature = true;
                finish();
                break;

            case CAMERA_WARNING:
                mIsAlreadyHighTemperature = true;
                finish();
                break;

            case CAMERA_NORMAL:
            default:
                break;
        }
    }

    public void bindThermalService() {
    	mIsAlreadyHighTemperature = false;
        // Flags of 0 mean the service is not created by this call; on a failed bind the connection
        // is unbound at once and the flag stays false.
        mIsBindSysmonService = mActivity.bindService(new Intent(SYSMON_SERVICE),
                mServiceConnectionSysmon, 0);
        if (!mIsBindSysmonService) {
            mActivity.unbindService(mServiceConnectionSysmon);
        }
    }

    public void unbindThermalService() {
    	mIsAlreadyHighTemperature = false;
    	// The flag guards unbindService, so a repeated call, or a call after a failed bind, does
    	// not unbind again.
    	if (mIsBindSysmonService) {
            mIsBindSysmonService = false;
            mActivity.unbindService(mServiceConnectionSysmon);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts count only while bound and before the startup check has begun shutting the
        // activity down.
        if (mIsBindSysmonService && !mIsAlreadyHighTemperature) {
            String action = intent.getAction();

            if (ACTION_CAMERA_HEATED_OVER_CRITICAL.equals(action)) {
                try {
                    mSetting = mActivity.getResources().getString(
                            R.string.thermal_camera_action);
                } catch (Resources.NotFoundException e) {
                    CameraLogger.e(TAG, "readCustomSettingThermal failed.", e);
                }
                if (THERMAL_CUSTOM_KEY_SHUTDOWN.equals(mSetting)) {
                    showDialogCritical();
                } else if (THERMAL_CUSTOM_KEY_WARNING.equals(mSetting)) {
                    showDialogWarning();
                }
            } else if (ACTION_CAMERA_COOLED_DOWN_NORMAL.equals(action)) {
            }
        }
    }

    /**
     * The null check covers only the notice and the toast; lazyAbort is scheduled in every case.
     */
    private void finish() {
        if (mActivity != null) {
            mActivity.onReachHighTemperature();
            mActivity.getMessagePopup().showRotatableToastMessage(
                    R.string.cam_strings_error_high_temp_already_high_txt,
                    Toast.LENGTH_LONG, RotatableToast.ToastPosition.CENTER);
        }
        lazyAbort();
    }

    /**
     * Defers finishOnHighTemperature by THERMAL_WAIT_TIME, 2000 ms, so the toast or dialog is on
     * screen before the activity closes.
     */
    private void lazyAbort() {
       mMessageHandler.postDelayed(new Runnable() {
            public void run() {
                mActivity.finishOnHighTemperature();
            }
        }, THERMAL_WAIT_TIME);
    }

    /**
     * One listener serves both the yes button and key events, so yes or back finishes the activity
     * at once; the no button gets no listener.
     */
    private void showDialogWarning() {
        ImmediatelyAbortListener listener = new ImmediatelyAbortListener();
        mActivity.getMessagePopup().showErrorOkAndCancelExit(
                R.string.cam_strings_error_high_temp_ask_shut_down_title_txt,
                true,
                R.string.cam_strings_error_high_temp_ask_shut_down_txt,
                R.string.cam_strings_error_high_temp_shut_down_yes_txt,
                listener,
                R.string.cam_strings_error_high_temp_shut_down_no_txt,
                null,
                null,
                listener);
    }

    /**
     * Shutdown is not optional here: dismissing the OK-only dialog finishes the activity, and the
     * two-second delayed finish is also scheduled, so whichever comes first ends it.
     */
    private void showDialogCritical() {
        if (mActivity != null) {
            mActivity.onReachHighTemperature();
            mActivity.getMessagePopup().showErrorOkExit(
                    R.string.cam_strings_error_high_temp_ask_shut_down_title_txt,
                    true,
                    R.string.cam_strings_error_high_temp_shut_down_txt,
                    R.string.cam_strings_error_high_temp_shut_down_yes_txt,
                    null,
                    new LazyAbortListener(),
                    null);
        }
        lazyAbort();
    }

    class ServiceConnectionSysmon implements ServiceConnection {

        public void onServiceConnected(ComponentName name, IBinder service) {
            mSysmonService = ISysmonService.Stub.asInterface(service);
            if (mSysmonService != null) {
                try {
                    // Any exception from the remote call is only logged, and the activity keeps
                    // running with no startup check.
                    checkStartupStatus(mSysmonService.getThermalLevelForCamera(), "sysmon");
                } catch (Exception e) {
                    CameraLogger.e(TAG, "sysmon ServiceConnection failed.", e);
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy is cleared; mIsBindSysmonService stays true, so broadcasts are still
            // handled.
            mSysmonService = null;
        }
    }

    class LazyAbortListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mActivity.finishOnHighTemperature();
        }
    }

    class ImmediatelyAbortListener extends MessagePopup.KeyEventKiller
            implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mActivity.finishOnHighTemperature();
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The base KeyEventKiller handles the key first; only keys it leaves unhandled reach
            // the back-key check, which finishes the activity and consumes the event.
            boolean handled = super.onKey(dialog, keyCode, event);
            if (handled) {
                return handled;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mActivity.finishOnHighTemperature();
                return true;
            }
            return false;
        }
    }
}
