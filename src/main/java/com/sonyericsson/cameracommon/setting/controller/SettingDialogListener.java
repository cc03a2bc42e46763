package com.sonyericsson.cameracommon.setting.controller;

/**
 * Notified when the setting dialogs of a {@link SettingDialogStack} open and close.
 */
public interface SettingDialogListener {

    /**
     * Called each time a dialog opens.
     *
     * @param sender the stack.
     * @param isAlreadyOpened true if another dialog of the stack was open already.
     * @param isAnimation true if the dialog fades in.
     */
    public void onOpenSettingDialog(SettingDialogStack sender, boolean isAlreadyOpened,
            boolean isAnimation);

    /**
     * Called when the last open dialog of the stack has closed.
     *
     * @param sender the stack.
     */
    public void onCloseSettingDialog(SettingDialogStack sender);
}
