package com.velnenor.android.addoncamera.selfportrait.settings;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;

/**
 * enum of group of ParameterKey.
 */
public enum SettingGroup {
    /**
     * The key order is the order of the menu grid. FLASH is left out while the device id equals
     * the front facing constant.
     */
    PHOTO(R.drawable.setting_tab_photo, R.string.cam_strings_accessibility_photo_setting_txt,
            new ParameterKey[] {
                    ParameterKey.RESOLUTION, ParameterKey.SELF_TIMER, ParameterKey.FLASH
            }),
    /**
     * No keys, so a menu opened on this group has an empty grid.
     */
    SELFPORTRAIT(R.drawable.icn_self, R.string.cam_strings_self_portrait_txt,
            new ParameterKey[] {

            });

    private final int mIconId;
    private final int mTextId;
    private final ParameterKey[] mItems;

    /**
     * The constructor of this enum,
     *
     * @param iconId icon id
     * @param textId text id
     * @param items an array of ParameterKey
     */
    SettingGroup(int iconId, int textId, ParameterKey[] items) {
        mIconId = iconId;
        mTextId = textId;
        mItems = items;
    }

    /**
     * @return the icon id
     */
    public int getIconId() {
        return mIconId;
    }

    /**
     * @return the text id
     */
    public int getTextId() {
        return mTextId;
    }

    /**
     * @return the setting item list
     */
    public ParameterKey[] getSettingItemList() {
        // Returns a copy, so callers cannot change the array shared by the enum constant.
        return mItems.clone();
    }
}
