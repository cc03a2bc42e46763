package com.velnenor.android.addoncamera.selfportrait.settings;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;

/**
 * The responsibility of this class is to create a adapter of dialog
 * and to open the second layer of dialog.
 */
public class SecondLayerMenuDialogOpenExecutor implements
        SettingExecutorInterface<ParameterKey> {

    private final SettingController mSettingController;

    /**
     * Constructor of this class.
     * @param controller {@link SettingController}
     */
    public SecondLayerMenuDialogOpenExecutor(SettingController controller) {
        mSettingController = controller;
    }

    @Override
    public void onExecute(TypedSettingItem<ParameterKey> item) {
        // The adapter is rebuilt from the parameter manager on every tap, so its options and
        // selected mark follow the current value. Its options close the dialog once a value is
        // chosen.
        SettingAdapter adapter = mSettingController.generateParameterItemAdapter(item.getData());
        mSettingController.getSettingDialogStack().openSecondLayerDialog(adapter);
    }
}
