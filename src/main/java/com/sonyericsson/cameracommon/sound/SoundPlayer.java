package com.sonyericsson.cameracommon.sound;

import android.media.MediaPlayer;

import com.sonyericsson.cameracommon.utility.CameraLogger;

import java.io.IOException;

/**
 * Plays the camera's short notification sounds. One player is made per instance; release()
 * frees it, and a released player plays nothing.
 */
public class SoundPlayer {

    private static final String TAG = SoundPlayer.class.getSimpleName();

    private static final String AF_SUCCESS_SOUND_PATH =
            "/system/media/audio/camera/common/af_success.m4a";

    /**
     * AudioManager.STREAM_SYSTEM_ENFORCED, which the platform does not export.
     */
    private static final int SOUND_STREAM = 7;

    private MediaPlayer mMediaPlayer;

    public SoundPlayer() {
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Plays the sound for a successful auto focus. A sound that cannot be played is logged.
     */
    public synchronized void playAfSuccessSound() {
        play(AF_SUCCESS_SOUND_PATH);
    }

    /**
     * Frees the player.
     */
    public synchronized void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void play(String path) {
        if (mMediaPlayer == null) {
            CameraLogger.w(TAG, "Play after release: " + path);
            return;
        }
        try {
            // setDataSource is valid only in the Idle state, which reset() returns to.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(SOUND_STREAM);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed: " + path, e);
        } catch (IllegalStateException e) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed: " + path, e);
        } catch (IOException e) {
            mMediaPlayer.reset();
            CameraLogger.w(TAG, "Play sound failed: " + path, e);
        }
    }
}
