/*
 * Holds a touch on the capture viewfinder past the long-press time, then compares the middle row
 * of the drawn frame with the scene the stub feeds. During the hold each pixel must equal the
 * mirrored scene value. After the lift, the face must come out brighter than it was fed.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A long press on the preview shows it unretouched until the finger is lifted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CompareJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void longPressShowsTheFramesAsTheCameraSentThem() {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        View area = activity.findViewById(R.id.viewfinder_capture);

        mPhone.touch(area, MotionEvent.ACTION_DOWN, 50, 50);
        mPhone.settle(); // past the long press timeout
        mPhone.feedFrames(2);
        Bitmap frame = mPhone.renderer().getLastFrame();
        int width = frame.getWidth();
        int y = frame.getHeight() / 2;
        byte[] row = new byte[width];
        // Copies row y of the generated scene, a width-by-height plane of Y bytes; & 0xFF below
        // turns each signed byte into 0 to 255.
        System.arraycopy(Phone.scene(width, frame.getHeight()), y * width, row, 0, width);
        // Across both faces the frame is drawn as fed (Y, the scene being grey), only mirrored.
        for (int x = 0; x < width; x++) {
            assertEquals(row[width - 1 - x] & 0xFF, Color.red(frame.getPixel(x, y)));
        }

        mPhone.touch(area, MotionEvent.ACTION_UP, 50, 50);
        mPhone.settle();
        mPhone.feedFrames(2);
        // 35 percent across lies inside the larger face, which is drawn mirrored at width-1-faceX;
        // for a width of 640, faceX is 224 and the drawn x is 415.
        int faceX = width * 35 / 100;
        assertTrue(Color.red(mPhone.renderer().getLastFrame().getPixel(width - 1 - faceX, y))
                > (row[faceX] & 0xFF));
    }
}
