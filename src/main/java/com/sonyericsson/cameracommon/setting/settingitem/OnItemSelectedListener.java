package com.sonyericsson.cameracommon.setting.settingitem;

/**
 * Notified when a setting item is selected, before its executor runs.
 */
public interface OnItemSelectedListener {

    /**
     * @param item the selected item.
     */
    public void onItemSelected(SettingItem item);
}
