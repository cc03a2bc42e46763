package com.velnenor.android.addoncamera.selfportrait;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;

import java.io.IOException;

/**
 * Manages the media and sounds.
 */
public class ShutterToneGenerator {
    /**
     * Tag for every log line in this class, including those from LedBlinkerHandler.
     */
    private static final String TAG = "ShutterToneGenerator";

    /**
     * Passed as both the left and right gain to MediaPlayer.setVolume in play().
     */
    public static final int MAX_VOLUME = 7; //Sound Max Volume
    /**
     * Delay in ms between blink() turning the light on and the queued MSG_LIGHT_OFF turning it
     * off.
     */
    public static final int BLINK_DURATION = 100;// in ms
    private static final String SOUND_HOME = "/system/media/audio/camera/"; //Root Directory
    private static final String DIRECTORYNAME = "sound1/"; //Sound Set
    /**
     * Matches STREAM_SYSTEM_ENFORCED below and is the stream type given to every sound played.
     */
    private static final int SOUND_STREAM = 7;//AudioManager.STREAM_SYSTEM_ENFORCED;
    private static final int STREAM_SYSTEM_ENFORCED = 7;

    private MediaPlayer mMediaPlayer = null;
    /**
     * Handler() binds to the Looper of the thread that builds this object, so the light-off runs
     * on that thread.
     */
    private LedBlinkerHandler mLedBlinkerHandler = new LedBlinkerHandler();

    private CameraDeviceHandler mCameraDevice;

    /**
     * Prepares a sounds on each api.
     * @param device the object of {@link CameraDeviceHandler}
     */
    public void prepare(CameraDeviceHandler device) {
        CameraLogger.d(TAG, "prepare() is called.");
        // play() and cancelPlayAndBlink() use mMediaPlayer directly, so prepare() must run before
        // them.
        mMediaPlayer = new MediaPlayer();
        mCameraDevice = device;
        // The handler keeps its own device reference, and its delayed light-off uses that
        // reference.
        mLedBlinkerHandler.setCameraDevice(mCameraDevice);
    }

    /**
     * Releases resources for sound.
     */
    public void releaseResources() {
        // The null check lets this run more than once. Afterwards prepare() is needed again before
        // play().
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            CameraLogger.d(TAG, "MediaPlayer is released.");
        }
    }

    /**
     * Cancels the pending light-off and drops the camera device.
     */
    public void release() {
        // Only cancels the queued light-off. The handler still holds the device it was given in
        // prepare().
        mLedBlinkerHandler.removeMessages(
                LedBlinkerHandler.MSG_LIGHT_OFF);
        mCameraDevice = null;
    }

    /**
     * Plays a sound according to type.<br>
     * The sound type are defined in {@link Type}.
     * @param type the type of sound.
     */
    public void play(Type type) {
        // Failures are logged, not thrown, and the player is reset to Idle. A null player is not
        // caught here.
        try {
            play(mMediaPlayer, getSoundFilePath(type));
        } catch (IllegalArgumentException ex) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed.", ex);
        } catch (IllegalStateException ex) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed.", ex);
        } catch (IOException ex) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed.", ex);
        }
    }

    /**
     * Gets the sound file path.
     * @param type the type of sound.
     * @return The sound file path
     */
    public static String getSoundFilePath(Type type) {
        // Example: SOUND_SHUTTER gives /system/media/audio/camera/sound1/shutter.m4a, and
        // SOUND_AF_SUCCESS gives /system/media/audio/camera/common/af_success.m4a.
        StringBuffer fullPath = new StringBuffer(SOUND_HOME);
        if (type.isCommonSound()) {
            fullPath.append(type.getFileName());
        } else {
            fullPath.append(DIRECTORYNAME);
            fullPath.append(type.getFileName());
        }
        return fullPath.toString();
    }

    /**
     * Plays a sound with a player set in it.
     * @param mediaPlayer Preloaded MediaPlayer
     * @param path The path where the sound to be played is located in.
     * @throws IllegalArgumentException The sound at this path is invalid.
     * @throws IllegalStateException Can not be called with this state.
     * @throws IOException Can not access to the data source.
     */
    private static void play(MediaPlayer mediaPlayer, String path)
            throws IllegalArgumentException, IllegalStateException, IOException {
        CameraLogger.d(TAG, "Play: " + path);
        /*
         * Set the data source to the full path of the sound file.
         */
        mediaPlayer.reset();
        // The reset() above is needed because setDataSource is only valid in the Idle state. A
        // player left started by an earlier play() would throw IllegalStateException.
        mediaPlayer.setDataSource(path);

        // Set the sound stream in the player
        mediaPlayer.setAudioStreamType(SOUND_STREAM);

        mediaPlayer.setVolume(MAX_VOLUME, MAX_VOLUME);

        // prepare() is synchronous and blocks the caller until the file is loaded. start() is only
        // valid after it.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * Turn on the flash light for a while as shutter effect.
     */
    public void blink() {
        // An earlier light-off is not removed. Blinks at t=0 and t=60 ms turn the light off at 100
        // ms and again at 160 ms.
        mCameraDevice.turnOnLight();
        CameraLogger.d(TAG, "Flash : on");
        mLedBlinkerHandler.sendEmptyMessageDelayed(LedBlinkerHandler.MSG_LIGHT_OFF,
                BLINK_DURATION);
    }

    /**
     * Call when the take picture cancelled.
     */
    public void cancelPlayAndBlink() {
        // The light is turned off here, so the pending light-off is no longer needed and is
        // dropped.
        mCameraDevice.turnOffLight();
        mLedBlinkerHandler.removeMessages(
                LedBlinkerHandler.MSG_LIGHT_OFF);
        // Only a playing sound is stopped: stop() is not valid on a player left idle by reset().
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Type is the sound type enumerator.
     */
    public enum Type {
        /**
         * AF success sound.
         */
        SOUND_AF_SUCCESS("common/af_success.m4a", true),
        /**
         * Notification sound for 2sec.
         */
        SOUND_SELFTIMER_2SEC("common/selftimer_2sec.m4a", true),
        /**
         * Notification sound for 10sec.
         */
        SOUND_SELFTIMER_10SEC("common/selftimer_10sec.m4a", true),
        /**
         * Shutter Sound
         */
        SOUND_SHUTTER("shutter.m4a", false),
        /**
         * Video record sounds
         */
        SOUND_VIDEO("start_rec.m4a", false),
        /**
         * No sound (play nothing)
         */
        SOUND_OFF("no_sound.m4a", false);

        /**
         * Common names already include their subdirectory, for example common/af_success.m4a.
         * Other names are put under DIRECTORYNAME.
         */
        private String mFileName;
        // If true, the file is not taken from the sound set directory.
        private boolean mIsCommonSound;

        /**
         * Constructor of Type.
         * @param fileName the sound file name.
         * @param isCommonSound If true, the file is not taken from the sound set directory
         */
        private Type(String fileName, boolean isCommonSound) {
            mFileName = fileName;
            mIsCommonSound = isCommonSound;
        }

        /**
         * Gets the sound file name.
         * @return The sound file name.
         */
        public String getFileName() {
            return mFileName;
        }

        /**
         * Query if this is a common sound.
         * @return The mIsCommonSound value.
         */
        public boolean isCommonSound() {
            return mIsCommonSound;
        }

    }

    /**
     * LedBlinkerHandler is a handler of flash control.
     */
    public static class LedBlinkerHandler extends Handler {

        /**
         * Message which indicates light-on should be deactivated.
         */
        public static final int MSG_LIGHT_OFF = 1;
        CameraDeviceHandler mCameraDeviceHandler;

        /**
         * Set the camera to handle flash.
         */
        public void setCameraDevice(CameraDeviceHandler cameraDeviceHandler) {
            mCameraDeviceHandler = cameraDeviceHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the Looper the handler was created on, using the device set in prepare().
            switch (msg.what) {
                case MSG_LIGHT_OFF:
                    mCameraDeviceHandler.turnOffLight();
                    CameraLogger.d(TAG, "Flash : off");
                    break;
                default:
                    CameraLogger.d(TAG, "Unexpected event received.");
                    break;
            }
        }
    }

}
