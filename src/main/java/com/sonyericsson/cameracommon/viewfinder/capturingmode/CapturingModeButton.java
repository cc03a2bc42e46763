/*
 * Displays the current capturing mode as an icon stacked over a caption, and swaps its background
 * color while pressed. setCurrentCapturingMode fills the icon, caption and spoken description from
 * one attributes object and keeps that object, so getCurrentCapturingMode returns null until the
 * first call.
 */
package com.sonyericsson.cameracommon.viewfinder.capturingmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;

/**
 * The button that shows the current capturing mode; tapping it opens the capturing-mode selector.
 */
public class CapturingModeButton extends LinearLayout {

    private static final int BACKGROUND_COLOR = 0x66000000;

    private static final int PRESSED_COLOR = 0xCC1E88E5;

    private final ImageView mIcon;

    private final TextView mText;

    private CapturingModeButtonAttributes mAttributes;

    public CapturingModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(BACKGROUND_COLOR);
        mIcon = new ImageView(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(0xFFFFFFFF);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Makes the layout clickable so that touches drive its pressed state and click listeners;
        // a plain LinearLayout would not receive them.
        setClickable(true);
    }

    /**
     * Shows the icon and text of the mode.
     *
     * @param attributes The current mode.
     */
    public void setCurrentCapturingMode(CapturingModeButtonAttributes attributes) {
        mAttributes = attributes;
        mIcon.setImageResource(attributes.getIconId());
        mText.setText(attributes.getTextId());
        // The spoken description joins the localized label and the mode caption with one space,
        // both read from resources, so changing the mode also changes what accessibility services
        // announce.
        setContentDescription(getResources().getString(
                R.string.cam_strings_accessibility_capturing_mode_txt) + " "
                + getResources().getString(attributes.getTextId()));
    }

    /**
     * @return The mode last set, or null before any.
     */
    public CapturingModeButtonAttributes getCurrentCapturingMode() {
        return mAttributes;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The framework calls this as a touch starts and ends, so the background follows the
        // press; it replaces any background set elsewhere.
        setBackgroundColor(pressed ? PRESSED_COLOR : BACKGROUND_COLOR);
    }
}
