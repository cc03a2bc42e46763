/*
 * Turns touches and hardware keys into face selection and cancel actions, but only while a cancel
 * listener is set. Lifting a finger picks the first detected face whose rect contains the touch
 * point and reports its id to the state machine. The camera, focus and back keys call the
 * listener's onCancel. With no listener set, touches are not consumed and keys fall through to the
 * default RelativeLayout handling. setStateMachine must be called first, because selectingFace
 * reads the state machine without a null check.
 */
package com.velnenor.android.addoncamera.selfportrait.retouching.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController;

public class FaceSelectionObserverView extends RelativeLayout implements View.OnTouchListener {

    private static final String TAG = FaceSelectionObserverView.class.getSimpleName();

    private RetouchingModeSelectorController mController;

    private StateMachineController mStateMachine;

    private OnCancelListener mOnCancelListener = null;

    public FaceSelectionObserverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view must be focusable, including in touch mode, to receive the onKeyDown and
        // onKeyUp calls below.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
    }

    public void setController(RetouchingModeSelectorController controller) {
        mController = controller;
    }

    public void setStateMachine(StateMachineController stateMachine) {
        mStateMachine = stateMachine;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {

        boolean isConsumed = false;

        // Every touch action is consumed while a listener is set, but only ACTION_UP triggers
        // selection. A drag therefore selects at the point where the finger lifts.
        if (mOnCancelListener != null) {
            switch (motion.getAction()) {
            case MotionEvent.ACTION_UP:
                int x = (int) motion.getX();
                int y = (int) motion.getY();
                selectingFace(x, y);
                break;
            default:
                break;
            }
            isConsumed = true;
        }
        return isConsumed;
    }

    public interface OnCancelListener {
        public void onCancel();
    };

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    private void selectingFace(int x, int y) {
        FaceDetectUtil.FaceDetectionResult faceDetectionResult = mStateMachine.getFaceData();

        if (faceDetectionResult == null || 0 >= faceDetectionResult.extFaceList.size()) {
            return;
        }

        // The touch point is tested against the stored rects in this view's pixel coordinates, so
        // the rects must already be in the same space. When rects overlap, the first face in list
        // order wins.
        for (FaceDetectUtil.FaceDetectionResult.ExtFace extFace : faceDetectionResult.extFaceList) {
            if (!extFace.face.rect.contains(x, y)) {
                continue;
            }
            mStateMachine.onFaceSelected(extFace.face.id);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isConsumed = false;
        // Camera and focus cancel on key down, while back cancels on key up. Menu is swallowed on
        // both without any action. Keys not consumed here go to the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_FOCUS:
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
                isConsumed = true;
            }
            break;
        case KeyEvent.KEYCODE_BACK:
            if (mOnCancelListener != null) {
                isConsumed = true;
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            if (mOnCancelListener != null) {
                isConsumed = true;
            }
            break;
        default:
            break;
        }

        if (!isConsumed) {
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean isConsumed = false;
        switch (keyCode) {
        // Back is consumed on key down without acting, so a single press calls onCancel exactly
        // once, here on release.
        case KeyEvent.KEYCODE_BACK:
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
                isConsumed = true;
            }
            break;

        case KeyEvent.KEYCODE_MENU:
            if (mOnCancelListener != null) {
                isConsumed = true;
            }
            break;
        default:
            break;
        }

        if (!isConsumed) {
            isConsumed = super.onKeyUp(keyCode, event);
        }

        return isConsumed;
    }

}
