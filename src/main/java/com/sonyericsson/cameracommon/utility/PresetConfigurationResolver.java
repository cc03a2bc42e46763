package com.sonyericsson.cameracommon.utility;

import android.hardware.Camera;

import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.settings.ShutterSound;

/**
 * Resolves settings that the product's preset configuration may decide over the user's choice.
 */
public final class PresetConfigurationResolver {

    private static final String SOUND_DIRECTORY = "/system/media/audio/camera/sound1/";
    private static final String SHUTTER_SOUND_FILE = SOUND_DIRECTORY + "shutter.m4a";
    private static final String NO_SOUND_FILE = SOUND_DIRECTORY + "no_sound.m4a";

    private PresetConfigurationResolver() {
    }

    /**
     * Whether the shutter sounds. Where a camera of the product cannot silence its shutter (a
     * regional requirement), it always does; elsewhere the user's shutter sound setting decides.
     *
     * @param activity the activity whose common settings hold the user's choice.
     * @return true if the shutter sound is played.
     */
    public static boolean isShutterSoundEnabled(BaseActivity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (!info.canDisableShutterSound) {
                return true;
            }
        }
        return activity.getCommonSettings().get(CommonSettingKey.SHUTTER_SOUND) != ShutterSound.OFF;
    }

    /**
     * The file the camera plays as its shutter sound.
     *
     * @param isOn whether the shutter sound is enabled.
     * @return the path of the shutter sound, or of the silent sound when it is off.
     */
    public static String getShutterSoundFilePath(boolean isOn) {
        return isOn ? SHUTTER_SOUND_FILE : NO_SOUND_FILE;
    }
}
