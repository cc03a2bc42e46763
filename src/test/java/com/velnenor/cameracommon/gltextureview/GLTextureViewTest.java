/*
 * Records the order in which a GLTextureView runs its surface callbacks, queued actions and
 * renderer over one surface's life. The action and the render request are queued before any
 * surface exists, so the expected list shows they wait until the surface is created and sized. The
 * test polls for the first draw, destroys the surface, and then reads the list at once.
 */
package com.velnenor.cameracommon.gltextureview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GL thread creates and sizes the surface before it runs queued actions and draws, and on
 * destruction runs the releases queued by the callback before the surface goes.
 */
@RunWith(RobolectricTestRunner.class)
public class GLTextureViewTest {

    @Test
    public void callbacksRunInSurfaceOrder() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final GLTextureView view = new GLTextureView(activity);
        // Callbacks add entries on the GL thread while the test thread calls contains(), so the
        // list must allow concurrent reads and writes.
        final List<String> calls = new CopyOnWriteArrayList<String>();
        view.setRenderer(() -> calls.add("draw"));
        view.setSurfaceStateCallback(new GLTextureView.SurfaceStateCallback() {
            @Override
            public void onSurfaceCreated() {
                calls.add("created");
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                calls.add("changed " + width + "x" + height);
            }

            @Override
            public void onSurfaceDestroyed() {
                calls.add("destroyed");
                // Queued from inside destruction; the expected list puts "release" last, after
                // "destroyed".
                view.requestAction(() -> calls.add("release"));
            }
        });
        activity.setContentView(view);

        view.requestAction(() -> calls.add("action"));
        view.requestRender();
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // Polls up to 500 times, 10 ms apart, until the renderer has drawn at least once.
        for (int i = 0; i < 500 && !calls.contains("draw"); i++) {
            Thread.sleep(10);
        }
        // The assertion that follows reads the list without waiting, so the test expects
        // "destroyed" and "release" to be recorded by the time this call returns.
        view.onSurfaceTextureDestroyed(null);
        ((ViewGroup) view.getParent()).removeView(view);

        assertEquals(Arrays.asList("created", "changed 640x480", "action", "draw",
                "destroyed", "release"), calls);
    }
}
