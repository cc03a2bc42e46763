package com.sonyericsson.cameracommon.viewfinder.capturingmode;

/**
 * What the capturing-mode button shows for a mode: its icon and short text.
 */
public class CapturingModeButtonAttributes {

    private final int mIconId;

    private final int mTextId;

    /**
     * @param modeName The name of the mode (not shown).
     * @param iconId Drawable resource id of the mode icon.
     * @param textId String resource id of the short mode text.
     */
    public CapturingModeButtonAttributes(String modeName, int iconId, int textId) {
        mIconId = iconId;
        mTextId = textId;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getTextId() {
        return mTextId;
    }
}
