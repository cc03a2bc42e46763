package com.sonyericsson.cameracommon.setting.dialogitem;

import android.content.Context;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * Creates the view of a setting item by its dialog item type.
 */
public class SettingDialogItemFactory {

    /** A button of the shortcut tray, or a blank slot of it. */
    private static final int TYPE_SHORTCUT = 0;
    /** A tab of the menu dialog. */
    private static final int TYPE_TAB = 1;
    /** An option shown with its icon and text. */
    private static final int TYPE_ICON_OPTION = 2;
    /** An option shown with its text and sub text. */
    private static final int TYPE_VALUE_OPTION = 3;
    /** An entry of the menu grid: a setting with the icon of its current value. */
    private static final int TYPE_MENU_ENTRY = 4;
    /** The button of the shortcut tray that opens the menu. */
    private static final int TYPE_MENU_SHORTCUT = 7;

    /**
     * Constructor.
     */
    public SettingDialogItemFactory() {
    }

    /**
     * @param context the context used to inflate the view.
     * @param item the item.
     * @return a new dialog item showing the item.
     * @throws IllegalArgumentException for an unknown dialog item type.
     */
    public SettingDialogItem create(Context context, SettingItem item) {
        switch (item.getDialogItemType()) {
            case TYPE_SHORTCUT:
            case TYPE_MENU_SHORTCUT:
                return new SettingButton(context, item, R.layout.setting_item_button);
            case TYPE_TAB:
                return new SettingTab(context, item);
            case TYPE_ICON_OPTION:
            case TYPE_MENU_ENTRY:
                return new SettingButton(context, item, R.layout.setting_item_icon_list);
            case TYPE_VALUE_OPTION:
                return new SettingButton(context, item, R.layout.setting_item_value_button);
            default:
                throw new IllegalArgumentException("Dialog item type[" + item.getDialogItemType()
                        + "] is not supported.");
        }
    }
}
