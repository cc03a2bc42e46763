package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * Executor that hands the selected item to a changer, so the item's data becomes the current value.
 *
 * @param <T> the type of the value.
 */
public class SettingValueChangeExecutor<T> implements SettingExecutorInterface<T> {

    private final SettingChangerInterface<T> mChanger;

    /**
     * Constructor.
     *
     * @param changer the changer that applies the value.
     */
    public SettingValueChangeExecutor(SettingChangerInterface<T> changer) {
        mChanger = changer;
    }

    @Override
    public void onExecute(TypedSettingItem<T> item) {
        mChanger.changeValue(item);
    }
}
