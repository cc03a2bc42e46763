package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * Applies the value of a selected setting item.
 *
 * @param <T> the type of the value.
 */
public interface SettingChangerInterface<T> {

    /**
     * Makes the data of the item the current value.
     *
     * @param item the item holding the new value.
     */
    public void changeValue(TypedSettingItem<T> item);
}
