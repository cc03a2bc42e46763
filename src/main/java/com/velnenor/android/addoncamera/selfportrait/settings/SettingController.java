/*
 * Builds and refreshes the camera's settings UI (shortcut tray, tabbed menu with a parameter grid,
 * second-layer and shortcut option dialogs), all hosted by one SettingDialogStack. Each entry is a
 * SettingItem made with SettingItemBuilder and bound to an executor that opens a dialog or changes
 * a value when tapped. Value changes go through ParameterChanger, which writes to ParameterManager
 * and calls back updateSettingMenu, so an open grid is rebuilt from the new values. Most executors
 * act only while the activity reports the menu as available. The camera id from the
 * CameraDeviceHandler singleton decides the tray layout and whether flash is offered.
 */
package com.velnenor.android.addoncamera.selfportrait.settings;

import android.content.Context;
import android.hardware.Camera;

import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialog.SettingTabDialogBasic;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;
import com.sonyericsson.cameracommon.setting.executor.SettingValueChangeExecutor;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItemBuilder;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Facing;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.ParameterValue;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Resolution;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.util.SFManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The responsibility of this class is to execute related processes of setting.
 */
public class SettingController {

    @SuppressWarnings("unused")
    private static final String TAG = SettingController.class.getSimpleName();

    /**
     * Supplies the ParameterManager, resources and menu availability, and handles voice guide and
     * camera reopening for the executors below.
     */
    private final SelfPortraitActivity mActivity;
    private final SettingDialogItemFactory mDialogItemFactory;
    /**
     * Shared by the anonymous executors, CloseExecutor and FacingChangeExecutor, so they all act
     * on the same set of open dialogs.
     */
    private final SettingDialogStack mSettingDialogStack;

    /**
     * Runs for tab items and the MISC shortcut, with a SettingGroup as data; it opens the menu
     * dialog showing that group's parameter grid.
     */
    private final SettingExecutorInterface<SettingGroup> mSettingMenuOpenExecutor =
            new SettingExecutorInterface<SettingGroup>() {

                @Override
                public void onExecute(TypedSettingItem<SettingGroup> item) {
                    if (mActivity.isMenuAvailable()) {
                        // The tab row is rebuilt only when no dialog is open or the stack has no
                        // tab adapter, so switching groups inside an open menu keeps the existing
                        // tabs.
                        if (!mSettingDialogStack.isDialogOpened()
                                || !mSettingDialogStack.hasSettingTabAdapter()) {
                            mSettingDialogStack.setupTab(generateTabItemAdapter());
                        }
                        SettingAdapter adapter = generateGroupItemAdapter(item.getData());
                        boolean isDialogOpen = mSettingDialogStack.openMenuDialog(adapter, false);
                        /**
                         * Close the second layer menu if it is opened.
                         */
                        if (mSettingDialogStack.getSecondLayerDialog() != null) {
                            mSettingDialogStack.closeCurrentDialog();
                        }
                        // If openMenuDialog reports false, the current dialog is closed instead of
                        // being left showing.
                        if (!isDialogOpen) {
                            mSettingDialogStack.closeCurrentDialog();
                        }
                    }
                }
            };

    /**
     * Runs for tray shortcuts keyed by ParameterKey: SELF_PORTRAIT starts the voice guide instead
     * of opening a dialog, and any other key opens a shortcut dialog listing that key's options.
     */
    private final SettingExecutorInterface<ParameterKey> mSettingShortcutDialogOpenExecutor =
            new SettingExecutorInterface<ParameterKey>() {

                @Override
                public void onExecute(TypedSettingItem<ParameterKey> item) {
                    if (mActivity.isMenuAvailable()) {
                        if (item.getData() == ParameterKey.SELF_PORTRAIT) {
                            // Any open dialogs are closed and the tray selection is cleared before
                            // the voice guide is shown.
                            if (mSettingDialogStack.isDialogOpened()) {
                                mSettingDialogStack.closeDialogs();
                            }
                            mSettingDialogStack.clearShortcutSelected();
                            mActivity.showVoiceGuide();
                        } else {
                            SettingAdapter adapter = generateParameterItemAdapter(item.getData());
                            // The dialog title comes from the key itself, for example the FLASH
                            // key's title text.
                            int shortcutDialogTitleId = item.getData().getTitleTextId();
                            boolean isDialogOpen = mSettingDialogStack.openShortcutDialog(adapter,
                                    shortcutDialogTitleId, false);
                            if (!isDialogOpen) {
                                mSettingDialogStack.closeCurrentDialog();
                            }
                        }
                    }
                }
            };

    /**
     * Constructor of this class.
     * @param activity {@link SelfPortraitActivity}
     * @param settingDialogItemFactory {@link SettingDialogItemFactory}
     * @param settingDialogStack {@link SettingDialogStack}
     */
    public SettingController(SelfPortraitActivity activity,
            SettingDialogItemFactory settingDialogItemFactory,
            SettingDialogStack settingDialogStack) {
        mActivity = activity;
        mDialogItemFactory = settingDialogItemFactory;
        mSettingDialogStack = settingDialogStack;
    }

    /**
     * Hide all opened dialogs
     */
    public void closeDialogs() {
        mSettingDialogStack.closeDialogs();
    }

    /**
     * Hide all opened dialogs with animation
     */
    public void closeDialogsWithAnimation() {
        mSettingDialogStack.closeDialogs(true);
    }

    /**
     * @param degree Sensor orientation degree.
     */
    public void setSensorOrientation(int degree) {
        mSettingDialogStack.setUiOrientation(degree);
    }

    /**
     * Update setting status.
     */
    public void update() {
        // The selection is cleared before the tray is replaced so no shortcut stays highlighted.
        // The new tray is rebuilt from the current camera id and parameter values, so call this
        // after the facing or a shown value changes.
        mSettingDialogStack.clearShortcutSelected();
        mSettingDialogStack.updateShortcutTray(generateShortcutItemAdapter());
    }

    /**
     * Update setting menu status if the menu is opened.
     */
    public void updateSettingMenu() {
        // A null menu dialog means the menu is not showing, and the method then does nothing.
        SettingTabDialogBasic menuDialog = mSettingDialogStack.getMenuDialog();
        if (menuDialog != null) {
            SettingAdapter tabAdapter = menuDialog.getTabAdapter();
            // PHOTO is the fallback when no tab is selected; if several tabs reported selected,
            // the last one would win.
            SettingGroup group = SettingGroup.PHOTO;
            for (int index = 0; index < tabAdapter.getCount(); index++) {
                @SuppressWarnings("unchecked")
                TypedSettingItem<SettingGroup> typedSettingItem =
                        (TypedSettingItem<SettingGroup>) tabAdapter.getItem(index);
                if (typedSettingItem.isSelected()) {
                    group = typedSettingItem.getData();
                }
            }
            SettingAdapter adapter = menuDialog.getGridAdapter();
            // The grid is cleared and refilled in the group's key order, not patched in place, so
            // every icon reflects the values just written.
            adapter.clear();
            for (ParameterKey pKey : group.getSettingItemList()) {
                // The flash menu is hidden while the front camera is in use.
                if (pKey != ParameterKey.FLASH
                        || CameraDeviceHandler.getInstance().getCameraDeviceId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Each grid item gets its own executor that opens that key's option list as a
                    // second-layer dialog.
                    SettingExecutorInterface<ParameterKey> executor = new SecondLayerMenuDialogOpenExecutor(
                            this);
                    adapter.add(generateParameterKeyItem(pKey, executor));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Generate {@link SettingAdapter} with {@link ParameterKey}
     * @param key {@link ParameterKey}
     * @return the setting adapter
     */
    public SettingAdapter generateParameterItemAdapter(ParameterKey key) {
        // requestCloseDialog is true here, so each option applies its value and then closes the
        // dialog it sits in.
        SettingAdapter adapter = new SettingAdapter(mActivity, mDialogItemFactory);
        adapter.addAll(generateChildrenSettingItem(mActivity, key,
                mActivity.getParameterManager(), true));
        return adapter;
    }

    private SettingAdapter generateGroupItemAdapter(SettingGroup group) {
        SettingAdapter adapter = new SettingAdapter(mActivity, mDialogItemFactory);
        // Uses the same front-camera flash filter as updateSettingMenu; this copy builds the grid
        // when the menu first opens.
        for (ParameterKey pkey : group.getSettingItemList()) {
            // see #SettingController#updateSettingMenu
            if (pkey != ParameterKey.FLASH
                    || CameraDeviceHandler.getInstance().getCameraDeviceId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                SettingExecutorInterface<ParameterKey> executor = new SecondLayerMenuDialogOpenExecutor(
                        this);
                adapter.add(generateParameterKeyItem(pkey, executor));
            }
        }
        return adapter;
    }

    private SettingAdapter generateShortcutItemAdapter() {
        SettingAdapter adapter = new SettingAdapter(mActivity, mDialogItemFactory);
        // The id picks the layout: CAMERA_FACING_FRONT gives BLANK, BLANK, AUTOREVIEW, FACING,
        // MISC, while the back id and any other id give the BACK list. Both have five slots.
        int cameraId = CameraDeviceHandler.getInstance().getCameraDeviceId();
        for (SettingList.Shortcut settingShortcut : SettingList.getSettingShortcutList(cameraId)) {
            // isSelectable is true here, so each shortcut goes through
            // generateShortcutSettingItem.
            adapter = addItem(adapter, settingShortcut, true);
        }
        return adapter;
    }

    private SettingAdapter generateTabItemAdapter() {
        SettingAdapter adapter = new SettingAdapter(mActivity, mDialogItemFactory);
        for (SettingGroup settingGroup : SettingList.getSettingTabList()) {
            // Each tab carries its SettingGroup as data, so mSettingMenuOpenExecutor knows which
            // group's grid to show.
            adapter.add(SettingItemBuilder.build(settingGroup)
                    .iconId(settingGroup.getIconId())
                    .textId(settingGroup.getTextId())
                    .dialogItemType(1)
                    .executor(mSettingMenuOpenExecutor)
                    .commit());
        }
        return adapter;
    }

    private SettingAdapter addItem(SettingAdapter adapter, SettingList.Shortcut item, boolean isSelectable) {
        if (isSelectable) {
            adapter.add(generateShortcutSettingItem(item));
        } else {
            adapter.add(getBlankItem());
        }
        return adapter;
    }

    /**
     * FACING yields a value-change item; SELFPORTRAIT, AUTOREVIEW and FLASH open shortcut dialogs;
     * MISC opens the menu; BLANK fills a slot.
     */
    private SettingItem generateShortcutSettingItem(SettingList.Shortcut shortcut) {
        ParameterManager parameterManager = mActivity.getParameterManager();
        ParameterValue param = null;
        switch (shortcut) {
            case FACING:
                // The item's data is the current Facing value, and FacingChangeExecutor applies
                // the change through a ParameterChanger.
                param = parameterManager.getFacing();
                ParameterChanger parameterChanger = new ParameterChanger(parameterManager, this);
                SettingExecutorInterface<ParameterValue> facingExecutor =
                        new FacingChangeExecutor(parameterChanger, mActivity, mSettingDialogStack);
                return SettingItemBuilder.build(param)
                        .iconId(R.drawable.cam_main_front_toggle_icn)
                        .textId(Facing.DEFAULT.getParameterKeyTextId())
                        .dialogItemType(0)
                        .executor(facingExecutor)
                        .commit();
            case SELFPORTRAIT:
                // Without voice guide support the slot is filled by a blank item, so the shortcuts
                // after it keep their positions.
                if (!SFManager.isVoiceGuideSupported(mActivity)) {
                    return getBlankItem();
                }
                return SettingItemBuilder.build(ParameterKey.SELF_PORTRAIT)
                        .iconId(R.drawable.cam_voice_guide_icn)
                        .textId(R.string.cam_strings_voice_guide_mode_select_self_txt)
                        .dialogItemType(0)
                        .executor(mSettingShortcutDialogOpenExecutor)
                        .commit();
            case AUTOREVIEW:
                // AUTOREVIEW and FLASH show the icon and text of the current value, so the tray
                // needs update() after these values change.
                param = parameterManager.getAutoReview();
                return SettingItemBuilder.build(ParameterKey.AUTO_REVIEW)
                        .iconId(param.getIconId())
                        .textId(param.getTextId())
                        .dialogItemType(0)
                        .executor(mSettingShortcutDialogOpenExecutor)
                        .commit();
            case FLASH:
                param = parameterManager.getFlash();
                return SettingItemBuilder.build(ParameterKey.FLASH)
                        .iconId(param.getIconId())
                        .textId(param.getTextId())
                        .dialogItemType(0)
                        .executor(mSettingShortcutDialogOpenExecutor)
                        .commit();
            case MISC:
                // MISC opens the menu on the default tab, PHOTO.
                SettingGroup group = SettingList.getDefaultTab();
                return SettingItemBuilder.build(group)
                        .iconId(R.drawable.cam_option_menu_icn)
                        .textId(R.string.cam_strings_accessibility_menu_txt)
                        .dialogItemType(7)
                        .executor(mSettingMenuOpenExecutor)
                        .commit();
            case BLANK:
                return getBlankItem();
            // BEAUTYMODE has no case and lands here; neither the BACK nor the FRONT list contains
            // it.
            default:
                throw new IllegalArgumentException("Shortcut type[ " + shortcut
                        + "] is not supported.");
        }
    }

    /**
     * A fresh Object as data with no executor, icon or text gives an inert placeholder.
     */
    private static SettingItem getBlankItem() {
        return SettingItemBuilder.build(new Object())
                .dialogItemType(0)
                .commit();
    }

    /**
     * Builds one grid item: the icon comes from the currently selected option and the
     * accessibility text from its text and sub text. All options are attached as children built
     * with requestCloseDialog false.
     */
    private SettingItem generateParameterKeyItem(ParameterKey key,
            SettingExecutorInterface<ParameterKey> executor) {
        ParameterManager parameterManager = mActivity.getParameterManager();
        List<SettingItem> options = generateChildrenSettingItem(
                mActivity, key, parameterManager, false);
        SettingItem currentItem = getSelectedSettingItem(options);
        int iconId = -1;
        String additionalTextForAccessibility = "";
        if (currentItem != null) {
            iconId = currentItem.getIconId();
            additionalTextForAccessibility = currentItem.getText(mActivity.getResources());
            String subText = currentItem.getSubText(mActivity.getResources());
            if (subText != null) {
                // For a resolution option this gives the option text, a space, then its sub text.
                additionalTextForAccessibility += " " + subText;
            }
        }
        SettingItemBuilder<ParameterKey> builder = SettingItemBuilder.build(key)
                .iconId(iconId)
                .textId(key.getTitleTextId())
                .additionalTextForAccessibility(additionalTextForAccessibility)
                .dialogItemType(getDialogItemType(key))
                .executor(executor);
        for (SettingItem option : options) {
            builder.item(option);
        }
        return builder.commit();
    }

    /**
     * Every key currently maps to dialog item type 4.
     */
    private int getDialogItemType(ParameterKey key) {
        switch (key) {
            default:
                return 4;
        }
    }

    private List<SettingItem> generateChildrenSettingItem(Context context, ParameterKey key,
            ParameterManager parameterManager, boolean requestCloseDialog) {
        List<SettingItem> list = new ArrayList<SettingItem>();
        // Null entries in the options are skipped. If all of them are null, the list comes back
        // empty and getSelectedSettingItem throws.
        ParameterValue[] options = parameterManager.getOptions(key);
        ParameterValue newValue = parameterManager.get(key);
        for (ParameterValue option : options) {
            if (option == null) {
                continue;
            }
            // Each option gets its own ParameterChanger inside a SettingValueChangeExecutor, and a
            // CloseExecutor is added on top only when the list is shown in its own dialog.
            ParameterChanger parameterChanger = new ParameterChanger(parameterManager, this);
            SettingExecutorInterface<ParameterValue> executor =
                    new SettingValueChangeExecutor<ParameterValue>(parameterChanger);
            if (requestCloseDialog) {
                executor = new CloseExecutor<ParameterValue>(executor);
            }
            // Compares by identity, so an option shows as selected only when the manager returns
            // that same instance.
            boolean isSelected = (newValue == option);
            int subTextId = getOptionSubTextId(key, option);
            SettingItemBuilder<ParameterValue> builder = SettingItemBuilder.build(option)
                    .iconId(option.getIconId())
                    .textId(option.getTextId())
                    .subTextId(subTextId)
                    .dialogItemType(getChildDialogItemType(key))
                    .executor(executor)
                    .selected(isSelected);
            // Only when the key yields a sub text id, which in practice means RESOLUTION, is the
            // sub text also added for accessibility.
            if (subTextId != -1) {
                builder.additionalTextForAccessibility(context.getResources().getString(subTextId));
            }
            list.add(builder.commit());
        }
        return list;
    }

    /**
     * SELF_PORTRAIT, BEAUTY_MODE, AUTO_REVIEW and FLASH options use type 2; all others, such as
     * RESOLUTION and SELF_TIMER, use type 3.
     */
    private int getChildDialogItemType(ParameterKey key) {
        switch (key) {
            case SELF_PORTRAIT:
            case BEAUTY_MODE:
            case AUTO_REVIEW:
            case FLASH:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Returns the first item that is both selected and selectable. Otherwise it returns the first
     * item, so for options A, B, C with none selected, A's icon is shown. An empty list throws.
     */
    private SettingItem getSelectedSettingItem(List<SettingItem> list) {
        if (list.isEmpty()) {
            throw new IllegalArgumentException("The specified list is empty.");
        }
        for (SettingItem item : list) {
            if (item.isSelected() && item.isSelectable()) {
                return item;
            }
        }
        return list.get(0);
    }

    /**
     * Wraps an option executor: it runs that executor, then closes the topmost dialog. Both steps
     * are skipped while the menu is unavailable.
     */
    private class CloseExecutor<T> implements SettingExecutorInterface<T> {

        private final SettingExecutorInterface<T> mExecutor;

        private CloseExecutor(SettingExecutorInterface<T> executor) {
            mExecutor = executor;
        }

        @Override
        public void onExecute(TypedSettingItem<T> item) {
            // While the menu is unavailable, a tap neither changes the value nor closes the
            // dialog.
            if (mActivity.isMenuAvailable()) {
                mExecutor.onExecute(item);
                mSettingDialogStack.closeCurrentDialog();
            }
        }
    }

    /**
     * Applies a facing change and then switches the physical camera.
     */
    private static class FacingChangeExecutor
            extends SettingValueChangeExecutor<ParameterValue> {

        private final SelfPortraitActivity mActivity;
        private SettingDialogStack mSettingDialogStack;

        public FacingChangeExecutor(SettingChangerInterface<ParameterValue> changer,
                SelfPortraitActivity activity, SettingDialogStack dialogStack) {
            super(changer);
            mActivity = activity;
            mSettingDialogStack = dialogStack;
        }

        /**
         * The order matters: super applies the new facing, which also refreshes the menu. Dialogs
         * are then closed, the tray selection cleared and balloon tips hidden. The camera is
         * reopened last with the id of the facing just stored, so getFacing must be read after
         * super.
         */
        @Override
        public void onExecute(TypedSettingItem<ParameterValue> item) {
            if (mActivity.isMenuAvailable()) {
                super.onExecute(item);
                if (mSettingDialogStack.isDialogOpened()) {
                    mSettingDialogStack.closeDialogs();
                }
                mSettingDialogStack.clearShortcutSelected();
                mActivity.getViewFinder().hideBalloonTips();
                mActivity.reopenCamera(mActivity.getParameterManager().getFacing().getCameraId());
            }
        }
    }

    /**
     * @return the setting dialog stack
     */
    public SettingDialogStack getSettingDialogStack() {
        // SecondLayerMenuDialogOpenExecutor uses this to open option lists on the same stack.
        return mSettingDialogStack;
    }

    /**
     * Only RESOLUTION options have a sub text. The cast relies on every RESOLUTION option being a
     * Resolution, and -1 means no sub text, which generateChildrenSettingItem checks.
     */
    private int getOptionSubTextId(ParameterKey key, ParameterValue option) {
        int subTextId = -1;
        if (key.equals(ParameterKey.RESOLUTION)) {
            Resolution resolution = (Resolution)option;
            subTextId = resolution.getSubTextId();
        }
        return subTextId;
    }
}
