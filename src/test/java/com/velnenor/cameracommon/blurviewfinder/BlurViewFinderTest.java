/*
 * Runs a BlurViewFinder inside a Robolectric activity, feeds it all-zero NV21 frames and waits
 * until its alpha reaches 1. Rendering happens off the main thread, so each round of the loop
 * sleeps and then idles the main looper, letting any work posted back to it run. At most 500
 * rounds of 10 ms cap the wait at about five seconds.
 */
package com.velnenor.cameracommon.blurviewfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * With parameters and a blur area set, camera frames are rendered (base and blurred overlay)
 * on the GL thread, which then fades the view in.
 */
@RunWith(RobolectricTestRunner.class)
public class BlurViewFinderTest {

    @Test
    public void framesAreRenderedAndFadeTheViewIn() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BlurViewFinder finder = new BlurViewFinder(activity);
        activity.setContentView(finder, new FrameLayout.LayoutParams(640, 480));
        shadowOf(Looper.getMainLooper()).idle();
        finder.onResume();
        // The view starts fully transparent before any frame has been drawn.
        assertEquals(0.0f, finder.getAlpha(), 0.0f);

        Rect size = new Rect(0, 0, 640, 480);
        finder.setParameters(size, ImageFormat.NV21, size);
        finder.setBlurTargetAreas(Collections.singletonList(new Rect(100, 100, 300, 300)));
        finder.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // One NV21 frame holds 640*480 = 307200 luminance bytes plus half as many interleaved
        // chroma bytes, 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 500 && finder.getAlpha() < 1.0f; i++) {
            finder.request(frame);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1.0f, finder.getAlpha(), 0.0f);
        ((ViewGroup) finder.getParent()).removeView(finder);
    }
}
