/*
 * Plays spoken guide clips by index, each through its own MediaPlayer created once in the
 * constructor; the index comes from the public constants, which also pick the raw resource in
 * VOICE. play() remembers the last requested clip and a timestamp, so a repeated request is
 * throttled to one per two seconds and then swapped for its "more" variant. The Listener is told
 * when the NICE clip finishes and as soon as FLIP is started. Callers must release() the players
 * when done, since stop() only rewinds them, and a looping silent clip can run alongside through
 * playNoSound().
 */
package com.velnenor.android.addoncamera.selfportrait.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.velnenor.android.addoncamera.selfportrait.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Voice Guide manager class.
 */
public class SFManager {

    private static final String TAG = SFManager.class.getSimpleName();

    /**
     * OnCompletion receives NICE after that clip ends, or FLIP right after play(FLIP) starts it.
     */
    public interface Listener {
        public void OnCompletion(int curMediaFile);
    }

    public static final int WELCOME = 0;
    public static final int OK = 1;
    public static final int FIND = 2;
    public static final int FIX = 3;
    public static final int FLIP = 4;
    public static final int FINDYOU = 5;
    public static final int FINDONE = 6;
    public static final int NOTFINDFACE = 7;
    public static final int PHONEFURTHER = 8;
    public static final int PHONECLOSER = 9;
    public static final int UP = 10;
    public static final int DOWN = 11;
    public static final int LEFT = 12;
    public static final int RIGHT = 13;
    public static final int GETCLOSER = 14;
    public static final int NICE = 15;
    public static final int MOREFURTHER = 16;
    public static final int MORECLOSER = 17;
    public static final int NOTFINDFACES = 18;
    public static final int MORELEFT = 19;
    public static final int MORERIGHT = 20;
    public static final int MOREUP = 21;
    public static final int MOREDOWN = 22;

    /**
     * Number of clips. VOICE must hold exactly this many entries in constant order, because init()
     * indexes it by constant.
     */
    public static final int NUM = 23;

    private static int[] VOICE = new int[] {
            R.raw.select,
            R.raw.ok,
            R.raw.find,
            R.raw.fix,
            R.raw.flip,
            R.raw.findyou,
            R.raw.findone,
            R.raw.notfindyou,
            R.raw.phonefurther,
            R.raw.phonecloser,
            R.raw.up,
            R.raw.down,
            R.raw.left,
            R.raw.right,
            R.raw.getcloser,
            R.raw.nice,
            R.raw.morefurther,
            R.raw.morecloser,
            R.raw.notfindyou2,
            R.raw.moreleft,
            R.raw.moreright,
            R.raw.moreup,
            R.raw.moredown
    };

    private static final int NOSOUND_FILE = R.raw.nosound_15sec;

    private MediaPlayer mPlayer[];
    private MediaPlayer mNoSound;
    /**
     * Base id of the last clip requested through play(), or -1 if there is none yet. It stays the
     * base id even while its "more" variant plays.
     */
    private int mCurMediaFile = -1;
    private long mLastSpeakTimestamp = 0;
    private static final long DUR_REPEAT = 2000;

    private Listener mListener;

    public SFManager(Context context, Listener listener) {
        mListener = listener;
        init(context);
    }

    /**
     * Reads to the end of the stream in 16-byte chunks, then closes the stream. An IOException is
     * rethrown as a RuntimeException, which isVoiceGuideSupported turns into false.
     */
    private static byte[] readInputStreamFully(InputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[16];
        int size;
        try {
            while (true) {
                size = is.read(buffer);
                if (size == -1) {
                    break;
                }
                os.write(buffer, 0, size);
            }
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return os.toByteArray();
    }

    public static final boolean isVoiceGuideSupported(Context context) {
        InputStream is = null;
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            String sysLang = locale.getLanguage();
            // English is always supported. For other languages the localised voice_guide raw file
            // decides, and text containing "default" marks the language unsupported.
            if (Locale.ENGLISH.getLanguage().equals(sysLang)) {
                return true;
            } else {
                is = context.getResources().openRawResource(R.raw.voice_guide);
                byte[] content = readInputStreamFully(is);
                if (new String(content).contains("default")) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Resources.NotFoundException exception) {
            return false;
        } catch (RuntimeException exception) {
            return false;
        } finally {
            // Covers the case where reading threw before readInputStreamFully closed the stream.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException exception) {
                }
            }
        }
    }

    private void init(Context context) {
        MediaPlayer.OnCompletionListener l = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mCurMediaFile == NICE && (mListener != null)) {
                    mListener.OnCompletion(mCurMediaFile);
                }
            }
        };
        mPlayer = new MediaPlayer[NUM];
        for (int i = 0; i < mPlayer.length; i++) {
            // MediaPlayer.create returns null when it fails, so every later use of mPlayer checks
            // for null. Only the NICE player gets the completion listener.
            mPlayer[i] = MediaPlayer.create(context, VOICE[i]);
            if (mPlayer[i] != null && i == NICE) {
                mPlayer[i].setOnCompletionListener(l);
            }
        }
        mNoSound = MediaPlayer.create(context, NOSOUND_FILE);
    }

    public void play(int id) {
        if (id < mPlayer.length) {
            // Voice used when the same guide is repeated
            int moreId = id;
            switch (id) {
                case PHONEFURTHER:
                    moreId = MOREFURTHER;
                    break;
                case PHONECLOSER:
                    moreId = MORECLOSER;
                    break;
                case LEFT:
                    moreId = MORELEFT;
                    break;
                case RIGHT:
                    moreId = MORERIGHT;
                    break;
                case UP:
                    moreId = MOREUP;
                    break;
                case DOWN:
                    moreId = MOREDOWN;
                    break;
            }

            // For example, play(LEFT) at 0 ms plays left, and play(LEFT) at 1500 ms returns with
            // no sound. play(LEFT) at 2500 ms plays MORELEFT and restarts the two-second window. A
            // different id plays at once and becomes the new base.
            boolean cont = id == mCurMediaFile ? true : false;
            if (cont) {
                if (System.currentTimeMillis() - mLastSpeakTimestamp > DUR_REPEAT) {
                    mLastSpeakTimestamp = System.currentTimeMillis();
                } else {
                    return;
                }
            } else {
                mLastSpeakTimestamp = System.currentTimeMillis();
            }

            if (cont) {
                id = moreId;
            } else {
                mCurMediaFile = id;
            }

            if (mPlayer[id] != null) {
                mPlayer[id].start();
            }
        }

        // Fires right after the clip starts, not when it ends. It is skipped when a repeated FLIP
        // was throttled by the early return.
        if (id == FLIP && (mListener != null)) {
            mListener.OnCompletion(id);
        }
    }

    /**
     * Checks only the guide clips; the looping silent clip is not counted.
     */
    public boolean isPlaying() {
        for (int i = 0; i < mPlayer.length; i++) {
            if (mPlayer[i] != null && mPlayer[i].isPlaying())
                return true;
        }
        return false;
    }

    /**
     * Loops until stop() or release() is called.
     */
    public void playNoSound() {
        if (mNoSound != null) {
            mNoSound.setLooping(true);
            mNoSound.start();
        }
    }

    /**
     * The players cannot be used after this, so play() and stop() must not follow it.
     */
    public void release() {
        for (int i = 0; i < mPlayer.length; i++) {
            if (mPlayer[i] != null) {
                mPlayer[i].release();
            }
        }
        if (mNoSound != null) {
            mNoSound.release();
        }
    }

    /**
     * Pauses and rewinds to the start rather than stopping, so the players stay prepared and
     * play() can start them again.
     */
    public void stop() {
        for (int i = 0; i < mPlayer.length; i++) {
            if ((mPlayer[i] != null) && mPlayer[i].isPlaying()) {
                mPlayer[i].pause();
                mPlayer[i].seekTo(0);
            }
        }
        if (mNoSound != null && mNoSound.isPlaying()) {
            mNoSound.pause();
            mNoSound.seekTo(0);
        }
    }
}
