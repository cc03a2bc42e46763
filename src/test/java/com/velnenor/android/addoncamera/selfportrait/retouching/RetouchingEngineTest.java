/*
 * Tests the retouching engine against a stub editor app. Beauty shot support depends on that app
 * being installed with the expected signer. Retouching is asynchronous: a frame added to the
 * engine comes back through the face callback. So the test waits on a latch, releases the engine,
 * and then checks the retouched bytes, the style id and the faces found.
 */
package com.velnenor.android.addoncamera.selfportrait.retouching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.draratro.Frames;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil.FaceDetectionResult;
import com.velnenor.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RetouchingEngineTest {

    @Test
    public void beautyShotNeedsTheEditorAppsEngineFromTheSameSigner() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(RetouchingEngine.isBeautyShotSupported(context));
        // An editor app with a different signature still leaves beauty shot unsupported; only the
        // Phone.MAKER signature enables it.
        Phone.installEditorApp(new Signature("6f74686572"));
        assertFalse(RetouchingEngine.isBeautyShotSupported(context));
        Phone.installEditorApp(Phone.MAKER);
        assertTrue(RetouchingEngine.isBeautyShotSupported(context));
    }

    @Test
    public void frameComesBackRetouchedWithTheChosenStyleAndItsFaces() throws Exception {
        SelfPortraitActivity activity = Robolectric.buildActivity(SelfPortraitActivity.class).get();
        Phone.installEditorApp(Phone.MAKER);
        RetouchingEngine engine = new RetouchingEngine(activity);
        // The option at index 1 is set before any frame is added, and its styleId is the one the
        // callback must report.
        RetouchingMode style = engine.getOptions(Configuration.ORIENTATION_LANDSCAPE).get(1);
        engine.setRetouchingMode(style);
        // The callback may run on another thread, so it stores its arguments in an array. The
        // latch's countDown and await make those writes visible to the test.
        final Object[] got = new Object[3];
        final CountDownLatch called = new CountDownLatch(1);
        engine.setCallBack(new FaceCallBack() {
            @Override
            public void callBack(byte[] data, FaceDetectionResult result, int styleId,
                    int[] faces) {
                got[0] = data;
                got[1] = result;
                got[2] = styleId;
                called.countDown();
            }
        });

        int width = 40;
        // 40*30*3/2 is 1800 bytes, the NV21 size of a 40 by 30 frame: 1200 luma and 600 chroma
        // bytes. Each array's first four numbers match a face rect asserted below, and its last,
        // 220, is the value the pixel check must exceed.
        byte[] frame = Frames.grey(width * 30 * 3 / 2, width, new int[] {2, 2, 12, 14, 220},
                new int[] {20, 5, 36, 25, 220});
        engine.addFrame(frame, new Rect(0, 0, width, 30), 0);
        // The test waits up to five seconds for the callback, and releases the engine only once
        // the frame has come back.
        assertTrue(called.await(5, TimeUnit.SECONDS));
        engine.release();

        assertSame(frame, got[0]);
        // The same array comes back, retouched in place. Offset 10*40+25 = 425 is row 10, column
        // 25, inside the box from 20,5 to 36,25, and that byte must now exceed 220.
        assertTrue((frame[10 * width + 25] & 0xFF) > 220);
        assertEquals(style.styleId, got[2]);
        List<FaceDetectionResult.ExtFace> faces = ((FaceDetectionResult) got[1]).extFaceList;
        // The 16 by 20 box at 20,5 is listed first with id 0, and the 10 by 12 box second with id
        // 1, the reverse of the order they were given.
        assertEquals(2, faces.size());
        assertEquals(new Rect(20, 5, 36, 25), faces.get(0).face.rect);
        assertEquals(0, faces.get(0).face.id);
        assertEquals(new Rect(2, 2, 12, 14), faces.get(1).face.rect);
        assertEquals(1, faces.get(1).face.id);
    }
}
