/*
 * Drives SettingDialogStack inside a plain activity. A left container holds the shortcut tray, and
 * a wider container holds the menu and second-layer dialogs. Setting items are built with
 * SettingItemBuilder and wrapped in SettingAdapters. Their executors either change a value, which
 * records the item's data in mChanged, or open another dialog through the stack. Each test taps
 * item backgrounds, drains the main looper around every tap, and then checks the recorded values,
 * the selection state, the open state and how often the close callback fired.
 */
package com.sonyericsson.cameracommon.setting.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;
import com.sonyericsson.cameracommon.setting.executor.SettingValueChangeExecutor;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItemBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings UI as SettingController drives it: the tray, the menu and the second layer, whose
 * item taps change values through their executors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class SettingDialogStackTest {

    private final SettingDialogItemFactory mFactory = new SettingDialogItemFactory();
    /**
     * Holds the data of every item whose value change was applied, in tap order.
     */
    private final List<Object> mChanged = new ArrayList<Object>();
    /**
     * Every SettingValueChangeExecutor in these tests reports through this changer, so any applied
     * value shows up in mChanged.
     */
    private final SettingChangerInterface<Object> mChanger = item -> mChanged.add(item.getData());
    private Activity mActivity;
    private FrameLayout mLeftContainer;
    private SettingDialogStack mStack;
    /**
     * Counts onCloseSettingDialog calls; the tests expect one per full close, and none when only
     * the second layer is closed.
     */
    private int mCloseCount;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(mActivity);
        mLeftContainer = new FrameLayout(mActivity);
        FrameLayout settingContainer = new FrameLayout(mActivity);
        // The LinearLayout keeps its default horizontal orientation, so the tray gets a 100x400
        // strip beside the 600x400 setting area.
        root.addView(mLeftContainer, new LinearLayout.LayoutParams(100, 400));
        root.addView(settingContainer, new LinearLayout.LayoutParams(600, 400));
        mActivity.setContentView(root);
        mStack = new SettingDialogStack(mActivity, new SettingDialogListener() {
            @Override
            public void onOpenSettingDialog(SettingDialogStack sender, boolean isAlreadyOpened,
                    boolean isAnimation) {
            }

            @Override
            public void onCloseSettingDialog(SettingDialogStack sender) {
                mCloseCount++;
            }
        }, mLeftContainer, settingContainer, null);
    }

    @Test
    public void menuShowsItsItemsAndATapAppliesTheItemsValue() {
        SettingItem tab = tab();
        // The tab bar is set up before the menu opens, so the menu contains the tab layout that is
        // tapped below.
        mStack.setupTab(adapter(tab));
        // openMenuDialog returns true when it actually opens the menu.
        assertTrue(mStack.openMenuDialog(adapter(option("on", 2), option("off", 2)), false));
        ViewGroup grid = grid(mStack.getMenuDialog());
        assertEquals(2, grid.getChildCount());
        // The second grid cell shows its item's text resource, "Photo settings".
        assertEquals("Photo settings", ((TextView) grid.getChildAt(1).findViewById(R.id.title))
                .getText().toString());
        // Tapping cell 1 runs the executor of the "off" option, so "off" is the only value
        // recorded.
        tap(grid, 1);
        assertEquals(Arrays.asList("off"), mChanged);
        tap((ViewGroup) mStack.getMenuDialog().findViewById(R.id.setting_tab_layout), 0);
        // Tapping the first entry of the tab layout marks the tab item as selected.
        assertTrue(tab.isSelected());
    }

    @Test
    public void trayItemsRunTheirExecutorsAndTheOpenersSecondTapClosesItsDialog() {
        SettingItem facing = SettingItemBuilder.build((Object) "front").dialogItemType(0)
                .iconId(R.drawable.cam_main_front_toggle_icn)
                .executor(new SettingValueChangeExecutor<Object>(mChanger))
                .commit();
        // The flash executor tries to open a shortcut dialog. When openShortcutDialog returns
        // false, it closes the current dialog instead, so a second tap on the same entry toggles
        // the dialog shut.
        SettingItem flash = SettingItemBuilder.build((Object) "flash").dialogItemType(0)
                .executor(item -> {
                    if (!mStack.openShortcutDialog(adapter(option("auto", 2)),
                            R.string.cam_strings_accessibility_menu_txt, false)) {
                        mStack.closeCurrentDialog();
                    }
                }).commit();
        mStack.updateShortcutTray(adapter(facing, flash));
        // updateShortcutTray puts the tray view into the left container as its first child.
        ViewGroup tray = (ViewGroup) mLeftContainer.getChildAt(0);
        tap(tray, 0);
        // The facing entry changes a value directly and opens no dialog.
        assertEquals(Arrays.asList("front"), mChanged);
        tap(tray, 1);
        assertTrue(mStack.isDialogOpened());
        assertTrue(flash.isSelected());
        // This second tap on flash makes openShortcutDialog return false, so the executor closes
        // the dialog and the close callback fires exactly once.
        tap(tray, 1);
        assertFalse(mStack.isDialogOpened());
        assertEquals(1, mCloseCount);
    }

    @Test
    public void gridEntryOpensTheSecondLayerOverTheMenu() {
        // The executor copies the tapped item's children into a new adapter and opens them as a
        // second layer over the menu.
        SettingExecutorInterface<Object> openSecondLayer = item -> {
            SettingAdapter options = new SettingAdapter(mActivity, mFactory);
            options.addAll(item.getChildren());
            mStack.openSecondLayerDialog(options);
        };
        // The timer entry has two child options, "2s" and "10s", and these become the second
        // layer's cells.
        SettingItem timer = SettingItemBuilder.build((Object) "timer").dialogItemType(4)
                .executor(openSecondLayer).item(option("2s", 3)).item(option("10s", 3)).commit();
        mStack.setupTab(adapter(tab()));
        mStack.openMenuDialog(adapter(timer), false);
        tap(grid(mStack.getMenuDialog()), 0);
        ViewGroup options = grid(mStack.getSecondLayerDialog());
        assertEquals(2, options.getChildCount());
        tap(options, 1);
        assertEquals(Arrays.asList("10s"), mChanged);
        // Closing the current dialog removes only the second layer; the menu stays open and no
        // close callback fires yet.
        mStack.closeCurrentDialog();
        assertNull(mStack.getSecondLayerDialog());
        assertTrue(mStack.isDialogOpened());
        // closeDialogs closes the remaining menu, and that full close is the one counted.
        mStack.closeDialogs();
        assertEquals(1, mCloseCount);
    }

    private SettingItem tab() {
        return SettingItemBuilder.build((Object) "photo").dialogItemType(1)
                .iconId(R.drawable.setting_tab_photo).commit();
    }

    /**
     * Builds an option whose executor records its value string through mChanger; every option
     * shares the same text resource.
     */
    private SettingItem option(String value, int dialogItemType) {
        return SettingItemBuilder.build((Object) value).dialogItemType(dialogItemType)
                .textId(R.string.cam_strings_accessibility_photo_setting_txt)
                .executor(new SettingValueChangeExecutor<Object>(mChanger))
                .commit();
    }

    private SettingAdapter adapter(SettingItem... items) {
        SettingAdapter adapter = new SettingAdapter(mActivity, mFactory);
        adapter.addAll(items);
        return adapter;
    }

    /**
     * Drains the looper first so that the dialog's grid has been filled before it is looked up.
     */
    private ViewGroup grid(View dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) dialog.findViewById(R.id.setting_gridview);
    }

    /**
     * Drains before the click so that the row exists, clicks its background view, and drains again
     * so that work posted by the click runs before the caller asserts.
     */
    private void tap(ViewGroup list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position).findViewById(R.id.background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
