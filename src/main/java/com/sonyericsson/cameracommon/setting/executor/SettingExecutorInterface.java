package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * The process that runs when a setting item is selected.
 *
 * @param <T> the type of the data the item holds.
 */
public interface SettingExecutorInterface<T> {

    /**
     * Called when the item is selected.
     *
     * @param item the selected item.
     */
    public void onExecute(TypedSettingItem<T> item);
}
