package com.velnenor.android.addoncamera.selfportrait.settings;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.List;

/**
 * The responsibility of this class is to define group related setting item for each camera id.
 */
public class SettingList {

    /**
     * Defined setting items.
     */
    public enum Shortcut {
        /**
         * Front camera/Back camera selector.
         */
        FACING(null),
        /**
         * Flash mode selector.
         */
        FLASH(null),
        /**
         * self-portrait.
         */
        SELFPORTRAIT(SettingGroup.SELFPORTRAIT),
        /**
         * Beauty mode selector.
         */
        BEAUTYMODE(null),
        /**
         * Auto reviewer selector.
         */
        AUTOREVIEW(null),
        /**
         * Setting menu.
         */
        MISC(null),
        /**
         * blank item.
         */
        BLANK(null);

        private final SettingGroup mGroup;

        Shortcut(SettingGroup group) {
            mGroup = group;
        }
    }

    /**
     * Both layouts have five slots in tray order. The front layout pads its first two slots with
     * BLANK, so FACING and MISC stay in the same positions as in the back layout.
     */
    private static final Shortcut[] BACK = {
            Shortcut.SELFPORTRAIT, Shortcut.AUTOREVIEW, Shortcut.FLASH, Shortcut.FACING,
            Shortcut.MISC
    };

    private static final Shortcut[] FRONT = {
            Shortcut.BLANK, Shortcut.BLANK, Shortcut.AUTOREVIEW, Shortcut.FACING,
            Shortcut.MISC
    };

    private static final SettingGroup[] TAB_PHOTO = {
            SettingGroup.PHOTO
    };

    /**
     * Get Setting shortcut list.
     *
     * @param cameraId camera id
     */
    public static List<Shortcut> getSettingShortcutList(int cameraId) {
        // The id is matched against the CameraInfo facing constants. Any other value gets the back
        // layout.
        switch (cameraId) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                return Arrays.asList(BACK);
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                return Arrays.asList(FRONT);
            default:
                return Arrays.asList(BACK);
        }
    }

    /**
     * @return Default tab.
     */
    public static SettingGroup getDefaultTab() {
        return SettingGroup.PHOTO;
    }

    /**
     * @return Setting tab list.
     */
    public static List<SettingGroup> getSettingTabList() {
        // Arrays.asList returns a fixed-size view over the shared static array, so set on it would
        // change the array itself.
        return Arrays.asList(TAB_PHOTO);
    }
}
