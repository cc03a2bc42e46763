package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tapping a face while the style selector is open turns its retouching off and on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FaceSelectionJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void tapOnAFaceTurnsItsRetouchingOffAndOn() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        mPhone.feedFrames(2);
        activity.findViewById(R.id.retouching_mode_selector_button).performClick();
        mPhone.settle();

        // The smaller face as the surface shows it, in the face selection view's pixels.
        Rect face = activity.getStateMachine().getFaceData().extFaceList.get(1).face.rect;
        View observer = activity.findViewById(R.id.retouching_mode_face_selection_view);
        int[] surfaceAt = new int[2];
        int[] observerAt = new int[2];
        Phone.find(activity.getWindow().getDecorView(), SurfaceView.class)
                .getLocationInWindow(surfaceAt);
        observer.getLocationInWindow(observerAt);
        float x = face.exactCenterX() + surfaceAt[0] - observerAt[0];
        float y = face.exactCenterY() + surfaceAt[1] - observerAt[1];
        TextView toast = activity.findViewById(
                com.sonyericsson.cameracommon.R.id.rotatable_toast_text);

        tap(observer, x, y);
        assertEquals(activity.getString(R.string.cam_toast_style_removed),
                toast.getText().toString());
        mPhone.feedFrames(2);
        assertEquals(fed(face), drawn(face));

        tap(observer, x, y);
        assertEquals(activity.getString(R.string.cam_toast_style_added),
                toast.getText().toString());
        mPhone.feedFrames(2);
        assertTrue(drawn(face) > fed(face));
    }

    private void tap(View view, float x, float y) {
        mPhone.touch(view, MotionEvent.ACTION_DOWN, x, y);
        mPhone.touch(view, MotionEvent.ACTION_UP, x, y);
        mPhone.settle();
    }

    /** Y of the scene at the middle of the face, a view rect (mirrored back to the frame). */
    private int fed(Rect face) {
        Bitmap frame = mPhone.renderer().getLastFrame();
        int width = frame.getWidth();
        int[] middle = middle(face, frame);
        return Phone.scene(width, frame.getHeight())[middle[1] * width + width - 1 - middle[0]]
                & 0xFF;
    }

    /** Red (= Y, the scene being grey) of the drawn frame at the middle of the face. */
    private int drawn(Rect face) {
        Bitmap frame = mPhone.renderer().getLastFrame();
        int[] middle = middle(face, frame);
        return Color.red(frame.getPixel(middle[0], middle[1]));
    }

    /** The middle of the face in the frame's pixels. */
    private int[] middle(Rect face, Bitmap frame) {
        View surface = Phone.find(mPhone.activity().getWindow().getDecorView(), SurfaceView.class);
        return new int[] {(int) (face.exactCenterX() * frame.getWidth() / surface.getWidth()),
                (int) (face.exactCenterY() * frame.getHeight() / surface.getHeight())};
    }
}
