package com.velnenor.android.addoncamera.selfportrait.settings;

import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.ParameterValue;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.util.LocalEasyTrackerUtil;

/**
 * The responsibility of this class is to execute a process to change parameter.
 */
public class ParameterChanger implements SettingChangerInterface<ParameterValue> {

    private final ParameterManager mParameterManager;
    private final SettingController mSettingController;

    /**
     * Constructor of this class
     *
     * @param parameterManager {@link ParameterManager}
     * @param settingController {@link SettingController}
     */
    public ParameterChanger(ParameterManager parameterManager, SettingController settingController) {
        mParameterManager = parameterManager;
        mSettingController = settingController;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface#changeValue(
     * com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem)
     */
    @Override
    public void changeValue(TypedSettingItem<ParameterValue> item) {
        // The value is stored before the menu is refreshed, because updateSettingMenu rebuilds the
        // grid from the parameter manager's current values. Calling it first would redraw the old
        // selection. The tracking event goes out last, after the value has been applied.
        mParameterManager.set(item.getData());
        mSettingController.updateSettingMenu();
        LocalEasyTrackerUtil.sendEvent(item.getData());
    }
}
