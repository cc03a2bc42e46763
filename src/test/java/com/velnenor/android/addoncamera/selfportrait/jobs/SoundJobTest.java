/*
 * Registers media info for the camera sound files so the shadow MediaPlayer can play them, and
 * collects every player created, so playing() can list those started on one of these files. The
 * first test picks the back camera, then checks that the device's shutter sound is on and that
 * holding the focus key starts the AF sound. The second launches on the front camera and checks
 * its focus is silent. It then starts the long self-timer, checks its sound, measures one torch
 * blink in 10 ms looper steps, and checks that back stops the sound and keeps the torch off for 3
 * s.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfTimer;
import com.velnenor.stubs.Phone;
import com.velnenor.stubs.ShadowCameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sounds and light: the camera device's shutter sound is on, the back camera's focus plays
 * the AF sound (the front camera's does not), and the self-timer plays its sound and blinks the
 * torch for 100 ms; back stops both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundJobTest {

    /**
     * Directory prefix for the sound paths; a player counts only when its data source equals this
     * prefix plus one of the file names.
     */
    private static final String SOUNDS = "/system/media/audio/camera/common/";
    private static final String[] SOUND_FILES =
            {"af_success.m4a", "selftimer_2sec.m4a", "selftimer_10sec.m4a"};

    private final Phone mPhone = new Phone();
    /**
     * Every shadow player created in the test, added by the create listener; players stay in the
     * list after they stop, so playing() checks their state.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    private SelfPortraitActivity mActivity;

    @Before
    public void setUp() {
        for (String sound : SOUND_FILES) {
            // MediaInfo(5000, 0) gives each sound a 5000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUNDS + sound),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        // Set before install and launch, so players created at startup are collected too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        Phone.install();
    }

    @After
    public void tearDown() {
        mPhone.close();
    }

    /** The sounds now playing, by file name. */
    private List<String> playing() {
        List<String> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : mPlayers) {
            for (String sound : SOUND_FILES) {
                // A player counts while STARTED and only when its data source matches one of the
                // three paths; players on any other file are ignored.
                if (player.getState() == ShadowMediaPlayer.State.STARTED
                        && DataSource.toDataSource(SOUNDS + sound).equals(player.getDataSource())) {
                    sounds.add(sound);
                }
            }
        }
        return sounds;
    }

    /** What the focus key plays while it is held. */
    private List<String> focusSounds() {
        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS);
        // Sampled while the key is held, before the up event can stop the sound.
        List<String> sounds = playing();
        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS);
        return sounds;
    }

    private static boolean torch() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(Shots.camera().getFlashMode());
    }

    @Test
    public void backCameraKeepsTheShutterSoundAndPlaysTheFocusSound() {
        // Makes the launch use the back camera, which the opened camera id 0 then confirms.
        Phone.lastUsedBackCamera();
        mActivity = mPhone.launch();
        assertEquals(0, ShadowCameraDevice.getLastOpenedCameraId());
        assertTrue(ShadowCameraDevice.opened().isShutterSoundEnabled());
        assertEquals(List.of("af_success.m4a"), focusSounds());
    }

    @Test
    public void selfTimerPlaysItsSoundAndBlinksTheTorchUntilBack() {
        mActivity = mPhone.launch();
        mPhone.feedFrames(1);
        assertTrue(ShadowCameraDevice.opened().isShutterSoundEnabled());
        assertEquals(List.of(), focusSounds()); // the front camera's focus is silent

        SettingsUi.chooseSelfTimer(mPhone, SelfTimer.LONG);
        Shots.tapCaptureButton(mPhone);
        // Only the long timer's file plays.
        assertEquals(List.of("selftimer_10sec.m4a"), playing());

        // A blink: the torch goes on and off again 100 ms later (the next within 1.5 s).
        long litAt = -1;
        // litAt stays -1 until an off-to-on edge is seen, so a turn-off with no turn-on before it
        // is ignored; setting litFor ends the loop after the first full blink.
        long litFor = -1;
        boolean wasLit = torch();
        // At most 2 s in 10 ms steps.
        for (int t = 0; t < 2000 && litFor < 0; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean lit = torch();
            if (lit && !wasLit) {
                litAt = SystemClock.uptimeMillis();
            } else if (!lit && wasLit && litAt >= 0) {
                litFor = SystemClock.uptimeMillis() - litAt;
            }
            wasLit = lit;
        }
        // Accepts 90 to 110 ms, since the edges are seen only at 10 ms steps; with no full blink
        // litFor stays -1 and the check fails.
        assertEquals(100, litFor, 10);

        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back stops the timer sound at once.
        assertEquals(List.of(), playing());
        // For 3 s after back, the torch must be off at every 50 ms step.
        for (int t = 0; t < 3000; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertTrue(!torch());
        }
    }
}
