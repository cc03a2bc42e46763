package com.sonyericsson.cameracommon.viewfinder.onscreenbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sonyericsson.cameracommon.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * The main and sub on-screen buttons. Each shows a {@link ButtonType} and passes its touches to
 * the listener set for that type.
 */
public class OnScreenButtonGroup extends FrameLayout {

    /**
     * What an on-screen button does, with its look.
     */
    public enum ButtonType {
        CAPTURE(R.drawable.capture_button_photo_large,
                R.string.cam_strings_accessibility_shutter_button_txt),
        NONE(0, 0);

        private final int mBackgroundId;

        private final int mTextId;

        private ButtonType(int backgroundId, int textId) {
            mBackgroundId = backgroundId;
            mTextId = textId;
        }
    }

    private final Map<ButtonType, OnScreenButtonListener> mListeners =
            new EnumMap<ButtonType, OnScreenButtonListener>(ButtonType.class);

    private OnScreenButton mMain;

    private OnScreenButton mSub;

    private ButtonType mMainType = ButtonType.NONE;

    private ButtonType mSubType = ButtonType.NONE;

    public OnScreenButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMain = (OnScreenButton) findViewById(R.id.main_button);
        mSub = (OnScreenButton) findViewById(R.id.sub_button);
        bind(mMain, mMainType);
        bind(mSub, mSubType);
    }

    /**
     * Sets the listener of the buttons showing the type.
     */
    public void setListener(ButtonType type, OnScreenButtonListener listener) {
        mListeners.put(type, listener);
        bind(mMain, mMainType);
        bind(mSub, mSubType);
    }

    public void setMain(ButtonType type) {
        mMainType = type;
        bind(mMain, type);
    }

    /**
     * Sets the type of the sub button; NONE hides it.
     */
    public void setSub(ButtonType type) {
        mSubType = type;
        bind(mSub, type);
    }

    /**
     * @return True while a button of the group is pressed.
     */
    public boolean isTouched() {
        return mMain.isTouched() || mSub.isTouched();
    }

    /**
     * Ends the pressed state of both buttons.
     */
    public void releaseTouch() {
        mMain.releaseTouch();
        mSub.releaseTouch();
    }

    private void bind(OnScreenButton button, ButtonType type) {
        if (type == ButtonType.NONE) {
            button.releaseTouch();
            button.setListener(null);
            button.setVisibility(GONE);
        } else {
            button.setBackgroundResource(type.mBackgroundId);
            button.setText(type.mTextId);
            button.setContentDescription(button.getText());
            button.setListener(mListeners.get(type));
            button.setVisibility(VISIBLE);
        }
    }
}
