package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfTimer;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingList;
import com.velnenor.stubs.Phone;

/** The settings as the user reaches them: the shortcut tray and the setting dialogs. */
final class SettingsUi {

    private SettingsUi() {
    }

    /** Taps the shortcut's button, at its place in the current camera's tray, then settles. */
    static void tapTray(Phone phone, SettingList.Shortcut shortcut) {
        trayItem(phone, shortcut).findViewById(R.id.background).performClick();
        phone.settle();
    }

    /** Touches the window at the middle of the shortcut's button, as a finger does, then settles. */
    static void touchTray(Phone phone, SettingList.Shortcut shortcut) {
        View button = trayItem(phone, shortcut).findViewById(R.id.background);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        View window = phone.activity().getWindow().getDecorView();
        phone.touch(window, MotionEvent.ACTION_DOWN, x, y);
        phone.touch(window, MotionEvent.ACTION_UP, x, y);
        phone.settle();
    }

    /** The text on the shortcut's button in the tray. */
    static String trayText(Phone phone, SettingList.Shortcut shortcut) {
        return ((TextView) trayItem(phone, shortcut).findViewById(R.id.title)).getText()
                .toString();
    }

    /** The shortcut's item, at its place in the current camera's tray. */
    private static View trayItem(Phone phone, SettingList.Shortcut shortcut) {
        int position = SettingList.getSettingShortcutList(
                CameraDeviceHandler.getInstance().getCameraDeviceId()).indexOf(shortcut);
        ListView tray = Phone.find(phone.activity().findViewById(R.id.left_container),
                ListView.class);
        return tray.getChildAt(position);
    }

    /** Taps the item titled with the text in the setting dialog on top, then settles. */
    static void tapInDialog(Phone phone, int textId) {
        ViewGroup container = phone.activity().findViewById(R.id.setting_container);
        String text = phone.activity().getString(textId);
        View item = container.getChildCount() == 0 ? null
                : Phone.find(container.getChildAt(container.getChildCount() - 1),
                        view -> titled(view, text));
        assertNotNull("no item " + text + " in the open dialog", item);
        item.performClick();
        phone.settle();
    }

    /** Chooses the self-timer value in the menu and closes the menu. */
    static void chooseSelfTimer(Phone phone, SelfTimer value) {
        tapTray(phone, SettingList.Shortcut.MISC);
        tapInDialog(phone, ParameterKey.SELF_TIMER.getTitleTextId());
        tapInDialog(phone, value.getTextId());
        tapTray(phone, SettingList.Shortcut.MISC);
    }

    /** The number of setting dialogs open. */
    static int openDialogs(Phone phone) {
        return ((ViewGroup) phone.activity().findViewById(R.id.setting_container))
                .getChildCount();
    }

    private static boolean titled(View view, String text) {
        if (view.getId() != R.id.background || !view.isShown()) {
            return false;
        }
        TextView title = view.findViewById(R.id.title);
        return title != null && text.contentEquals(title.getText());
    }
}
