package com.sonyericsson.cameracommon.messagepopup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.activity.LayoutOrientationChangedListener;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The error dialogs and short messages of a camera activity, made from string resource ids. A
 * popup named "exit" ends the activity when it closes, unless the caller gives its own listeners
 * to decide that.
 */
public class MessagePopup implements LayoutOrientationChangedListener {

    /**
     * Swallows the keys a popup must not react to, so they neither close it nor reach the
     * activity behind it: the camera, focus, search and menu keys and held-down repeats. Every
     * other key is left to the dialog (false).
     */
    public static class KeyEventKiller implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_FOCUS:
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_MENU:
                    return true;
                default:
                    return event.getRepeatCount() != 0;
            }
        }
    }

    private final Activity mActivity;

    /**
     * The popups on screen, oldest first.
     */
    private final List<RotatableDialog> mDialogs = new ArrayList<RotatableDialog>();

    private MessagePopupStateListener mListener;

    private RotatableToast mRotatableToast;

    /**
     * The way the device is held: 1 portrait, 2 landscape.
     */
    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    public MessagePopup(Activity activity) {
        mActivity = activity;
    }

    public void setMessagePopupStateListener(MessagePopupStateListener listener) {
        mListener = listener;
    }

    /**
     * An error with an OK button; the activity ends when it closes, by OK or by BACK.
     *
     * @param unused not used.
     */
    public RotatableDialog showErrorExit(int messageId, int titleId, boolean unused) {
        return showOk(messageId, titleId, true);
    }

    /**
     * An error with an OK button; the activity stays.
     *
     * @param unused not used.
     */
    public RotatableDialog showErrorOk(int messageId, int titleId, boolean unused) {
        return showOk(messageId, titleId, false);
    }

    private RotatableDialog showOk(int messageId, int titleId, boolean isExit) {
        RotatableDialog dialog = create(titleId, messageId, true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mActivity.getText(R.string.cam_strings_ok_txt),
                (DialogInterface.OnClickListener) null);
        return show(dialog, true, null, isExit);
    }

    /**
     * An error without buttons that the user cannot close; it stays until it is dismissed.
     *
     * @param unused not used.
     */
    public RotatableDialog showErrorUncancelable(int messageId, int titleId, boolean unused) {
        return show(create(titleId, messageId, false), false, null, false);
    }

    /**
     * An error with one button; the listeners given decide what closing it does.
     *
     * @param unused not used.
     * @param keyListener the key listener, or null for a {@link KeyEventKiller}.
     */
    public RotatableDialog showErrorOkExit(int titleId, boolean unused, int messageId,
            int okTextId, DialogInterface.OnClickListener okListener,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnKeyListener keyListener) {
        RotatableDialog dialog = create(titleId, messageId, true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getText(okTextId), okListener);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return show(dialog, true, dismissListener, false);
    }

    /**
     * A question with two buttons; the listeners given decide what each answer does.
     *
     * @param unused not used.
     * @param keyListener the key listener, or null for a {@link KeyEventKiller}.
     */
    public RotatableDialog showErrorOkAndCancelExit(int titleId, boolean unused, int messageId,
            int okTextId, DialogInterface.OnClickListener okListener, int cancelTextId,
            DialogInterface.OnClickListener cancelListener,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnKeyListener keyListener) {
        RotatableDialog dialog = create(titleId, messageId, true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getText(okTextId), okListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getText(cancelTextId),
                cancelListener);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return show(dialog, true, dismissListener, false);
    }

    /**
     * The camera is disabled by the device's policy; the activity ends when it closes.
     */
    public void showCameraDisabledMessage() {
        showErrorExit(R.string.cam_strings_use_of_camera_not_authorized_txt,
                R.string.cam_strings_error_dialog_title_txt, true);
    }

    /**
     * The camera device cannot be used; the activity ends when it closes.
     */
    public void showDeviceErrorMessage() {
        showErrorExit(R.string.cam_strings_error_device_not_available_txt,
                R.string.cam_strings_error_dialog_title_txt, true);
    }

    /**
     * Shows a short message upright for the way the device is held.
     *
     * @param duration {@link android.widget.Toast#LENGTH_SHORT} or
     *            {@link android.widget.Toast#LENGTH_LONG}.
     */
    public void showRotatableToastMessage(int messageId, int duration,
            RotatableToast.ToastPosition position) {
        setupRotatableToast();
        mRotatableToast.show(mActivity.getText(messageId), duration, position, mOrientation);
    }

    /**
     * Builds the message layer ahead of the first message.
     */
    public void setupRotatableToast() {
        if (mRotatableToast == null) {
            mRotatableToast = new RotatableToast(mActivity);
        }
    }

    /**
     * Closes every popup on screen, each as if the user had closed it.
     */
    public void dismissAll() {
        for (RotatableDialog dialog : new ArrayList<RotatableDialog>(mDialogs)) {
            dialog.dismiss();
        }
    }

    @Override
    public void onLayoutOrientationChanged(BaseActivity.LayoutOrientation orientation) {
        mOrientation = (orientation == BaseActivity.LayoutOrientation.Portrait)
                ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE;
    }

    private RotatableDialog create(int titleId, int messageId, boolean isCancelable) {
        RotatableDialog dialog = new RotatableDialog(mActivity);
        dialog.setTitle(titleId);
        dialog.setMessage(mActivity.getText(messageId));
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new KeyEventKiller());
        return dialog;
    }

    private RotatableDialog show(final RotatableDialog dialog, boolean isCancelable,
            final DialogInterface.OnDismissListener dismissListener, final boolean isExit) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mDialogs.remove(dialog);
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
                if (mListener != null) {
                    mListener.onPopupDismissed(dialog);
                }
                if (isExit) {
                    mActivity.finish();
                }
            }
        });
        dialog.show();
        mDialogs.add(dialog);
        if (mListener != null) {
            mListener.onPopupShown(dialog, isCancelable);
        }
        return dialog;
    }
}
