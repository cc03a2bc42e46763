package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.view.VoiceGuideView;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The voice guide takes the picture once the face is where it guides it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceGuideJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void selfModeTakesThePictureWhenTheFaceMovesIntoPlace() {
        SelfPortraitActivity activity = openGuide();
        VoiceGuideView guide = Phone.find(activity.getWindow().getDecorView(),
                VoiceGuideView.class);
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.modeSelfView).performClick();
        activity.findViewById(R.id.start).performClick();
        mPhone.settle();

        // A face at the left edge is guided (prompts), not taken.
        Rect preview = activity.getRetouchingEngineHandler().getPreviewSize();
        for (int i = 0; i < 3; i++) {
            mPhone.feedFrame(face(preview, 4));
        }
        assertEquals(CaptureState.STATE_PHOTO_STANDBY_DIALOG,
                activity.getStateMachine().getCaptureState());

        // In the middle, the size of the guide's box: fixed, "nice", the picture.
        mPhone.feedFrame(face(preview, 35));
        assertNotNull(mPhone.waitForPicture("_beauty_style_1"));
        assertEquals(View.INVISIBLE, guide.getVisibility());
    }

    @Test
    public void backKeyLeavesTheGuide() {
        SelfPortraitActivity activity = openGuide();
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.start).performClick();
        mPhone.settle();

        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, Phone.find(activity.getWindow().getDecorView(),
                VoiceGuideView.class).getVisibility());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY,
                activity.getStateMachine().getCaptureState());
        assertEquals(activity.getString(R.string.cam_strings_voice_guide_toast_exit_txt),
                ((TextView) activity.findViewById(
                        com.sonyericsson.cameracommon.R.id.rotatable_toast_text)).getText()
                        .toString());
        assertFalse(activity.isFinishing());
    }

    /**
     * Launches on the back camera (the guide is offered there only) and opens the guide from the
     * first shortcut of the tray, with its sounds.
     */
    private SelfPortraitActivity openGuide() {
        Phone.install();
        Phone.playSounds();
        Phone.lastUsedBackCamera();
        SelfPortraitActivity activity = mPhone.launch();
        ListView tray = Phone.find(activity.findViewById(R.id.left_container), ListView.class);
        ((ViewGroup) tray.getChildAt(0)).getChildAt(0).performClick();
        mPhone.settle();
        assertEquals(CaptureState.STATE_PHOTO_STANDBY_DIALOG,
                activity.getStateMachine().getCaptureState());
        return activity;
    }

    /**
     * An NV21 frame of the preview size: a dark grey background and one face, a bright box 30%
     * of the width and 80% of the height, its left edge at the given percent of the width.
     */
    private static byte[] face(Rect preview, int leftPercent) {
        int width = preview.width();
        int height = preview.height();
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 64);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = width * leftPercent / 100;
        for (int y = height / 10; y < height * 9 / 10; y++) {
            Arrays.fill(frame, y * width + left, y * width + left + width * 3 / 10, (byte) 208);
        }
        return frame;
    }
}
