package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingList;
import com.velnenor.stubs.Phone;

/** The settings as the user reaches them: the shortcut tray and the setting dialogs. */
final class SettingsUi {

    private SettingsUi() {
    }

    /** Taps the shortcut's button, at its place in the current camera's tray, then settles. */
    static void tapTray(Phone phone, SettingList.Shortcut shortcut) {
        int position = SettingList.getSettingShortcutList(
                CameraDeviceHandler.getInstance().getCameraDeviceId()).indexOf(shortcut);
        ListView tray = Phone.find(phone.activity().findViewById(R.id.left_container),
                ListView.class);
        tray.getChildAt(position).findViewById(R.id.background).performClick();
        phone.settle();
    }

    /** The text on the shortcut's button in the tray. */
    static String trayText(Phone phone, SettingList.Shortcut shortcut) {
        int position = SettingList.getSettingShortcutList(
                CameraDeviceHandler.getInstance().getCameraDeviceId()).indexOf(shortcut);
        ListView tray = Phone.find(phone.activity().findViewById(R.id.left_container),
                ListView.class);
        return ((TextView) tray.getChildAt(position).findViewById(R.id.title)).getText()
                .toString();
    }

    /** Taps the item titled with the text in the setting dialog on top, then settles. */
    static void tapInDialog(Phone phone, int textId) {
        ViewGroup container = phone.activity().findViewById(R.id.setting_container);
        String text = phone.activity().getString(textId);
        View item = container.getChildCount() == 0 ? null
                : findTitled(container.getChildAt(container.getChildCount() - 1), text);
        assertNotNull("no item " + text + " in the open dialog", item);
        item.performClick();
        phone.settle();
    }

    /** The number of setting dialogs open. */
    static int openDialogs(Phone phone) {
        return ((ViewGroup) phone.activity().findViewById(R.id.setting_container))
                .getChildCount();
    }

    private static View findTitled(View view, String text) {
        if (view.getId() == R.id.background && view.isShown()) {
            TextView title = view.findViewById(R.id.title);
            if (title != null && text.contentEquals(title.getText())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findTitled(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
