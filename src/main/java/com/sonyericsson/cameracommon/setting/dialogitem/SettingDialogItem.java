package com.sonyericsson.cameracommon.setting.dialogitem;

import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * The view of one setting item in a setting dialog or in the shortcut tray.
 */
public abstract class SettingDialogItem {

    private final SettingItem mItem;

    /**
     * Constructor.
     *
     * @param item the setting item shown by this dialog item.
     */
    public SettingDialogItem(SettingItem item) {
        mItem = item;
    }

    /**
     * @return the setting item shown by this dialog item.
     */
    public SettingItem getItem() {
        return mItem;
    }

    /**
     * Called when the user taps the item's view.
     *
     * @param item the tapped item.
     */
    public void select(SettingItem item) {
        item.select();
    }

    /**
     * Binds the item's current state and the given size to the view.
     *
     * @param parent the view the item is shown in.
     * @param itemLayoutParams the size and position of the item.
     */
    public abstract void update(ViewGroup parent, SettingAdapter.ItemLayoutParams itemLayoutParams);

    /**
     * @return the view of this item.
     */
    public abstract View getView();
}
