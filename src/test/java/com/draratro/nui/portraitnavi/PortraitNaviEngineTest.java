/*
 * Drives PortraitNaviEngine with 640×480 NV21 grey frames whose bright boxes the detector reports
 * as faces. Every listener call is recorded through a dynamic proxy. Each test starts the engine
 * in duet or single mode and feeds frames through frame(), which waits for the engine's post to
 * the main looper and runs it. The test then checks the sequence of callback names and the last
 * FaceData array received. The looper clock is advanced with idleFor to cross the engine's time
 * spans.
 */
package com.draratro.nui.portraitnavi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.draratro.Frames;
import com.draratro.sba.FaceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The voice guide's engine, given landscape frames, reports the bright faces that JSBA finds
 * (through FaceDetector) and prompts from their place in the frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draratro.nui.portraitnavi") // System time: the looper clock
public class PortraitNaviEngineTest {

    /**
     * The reported face areas are fractions of W and H, so the expected values divide pixel boxes
     * by these.
     */
    private static final int W = 640;
    private static final int H = 480;

    /**
     * Listener method names, in call order.
     */
    private final List<String> mCalls = new ArrayList<String>();
    /**
     * The first argument of the latest listener call that had arguments.
     */
    private FaceData[] mFaces;

    /** Starts duet or single mode, feeds one NV21 frame with the given faces, waits for it. */
    private PortraitNaviEngine feed(boolean duet, int[]... faces) {
        PortraitNaviEngine engine = start(duet);
        frame(engine, faces);
        engine.stop();
        return engine;
    }

    /** Feeds one NV21 frame with the given faces and runs the post that ends its processing. */
    private static void frame(PortraitNaviEngine engine, int[]... faces) {
        // W × H × 3 / 2 = 460800 bytes: 307200 of luma and 153600 of chroma. The boxes are drawn
        // only into the luma rows.
        engine.updateFrame(Frames.grey(W * H * 3 / 2, W, faces));
        // Spins until the engine has queued its post on the main looper. If nothing is ever
        // queued, this loop does not end.
        while (shadowOf(getMainLooper()).isIdle()) {
            Thread.yield();
        }
        // Running the queued post is what makes the listener calls happen.
        shadowOf(getMainLooper()).idle();
    }

    private PortraitNaviEngine start(boolean duet) {
        PortraitNaviEngine engine = new PortraitNaviEngine(RuntimeEnvironment.getApplication());
        // Each listener method is answered by the same handler, which logs its name. Methods
        // without arguments get null args.
        engine.setListener((PortraitNaviListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PortraitNaviListener.class},
                (proxy, method, args) -> {
                    mCalls.add(method.getName());
                    if (args != null) {
                        // Any call that has arguments is taken to carry the faces as its first
                        // argument.
                        mFaces = (FaceData[]) args[0];
                    }
                    return null;
                }));
        // The preview size is set before either start call.
        engine.setPreviewSize(W, H);
        if (duet) {
            engine.startDuetMode(true);
        } else {
            // The guide spans 0.25 to 0.75 of each axis, which is x 160..480 and y 120..360 in
            // pixels.
            engine.startSingleMode(0.25f, 0.25f, 0.75f, 0.75f, true);
        }
        return engine;
    }

    @Test
    public void twoFacesAreReportedAsFractionsAndFixTheDuet() {
        // Boxes are {left, top, right (exclusive), bottom (exclusive), luminance}, in pixels.
        feed(true, new int[] {40, 100, 200, 300, 235}, new int[] {400, 120, 520, 280, 235});
        assertEquals(Arrays.asList("onUpdateFace", "onFixed"), mCalls);
        assertEquals(2, mFaces.length);
        // The first box gives x = 40/640 = 0.0625, width = (200 − 40)/640 = 0.25, and height =
        // 200/480.
        assertEquals(40f / W, mFaces[0].areaInfo.x, 1e-6f);
        assertEquals(100f / H, mFaces[0].areaInfo.y, 1e-6f);
        assertEquals(160f / W, mFaces[0].areaInfo.width, 1e-6f);
        assertEquals(200f / H, mFaces[0].areaInfo.height, 1e-6f);
        assertEquals(400f / W, mFaces[1].areaInfo.x, 1e-6f);
    }

    @Test
    public void oneFaceLeftOfTheGuideAsksToTiltRight() {
        // The face spans x 40..160, which lies wholly at or left of the guide's left edge at 0.25
        // × 640 = 160.
        feed(false, new int[] {40, 180, 160, 300, 235});
        assertEquals(Arrays.asList("onUpdateFace", "onTiltRight"), mCalls);
    }

    @Test
    public void noFaceLeavesTheDataNullSoNothingIsReportedYet() {
        // An empty array instead of null would report onUpdateFace and onNotFind at once.
        feed(true);
        // An empty box list means no face, and no listener call happens at all.
        assertEquals(Arrays.asList(), mCalls);
    }

    @Test
    public void facesLostAfterSixSecondsOfThemAreReportedMissingSixSecondsLater() {
        PortraitNaviEngine engine = start(true);
        int[] face = {40, 100, 200, 300, 235};
        int[] other = {400, 120, 520, 280, 235};
        frame(engine, face, other);
        // Seven seconds of looper time pass while the faces are present. The frame that follows
        // still reports them and fixes the duet.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        frame(engine, face, other);
        // A first frame without faces adds no call yet.
        frame(engine);
        assertEquals(Arrays.asList("onUpdateFace", "onFixed", "onUpdateFace", "onFixed"), mCalls);
        // Seven more seconds pass after the faces were lost, past the six seconds in the test
        // name. The next empty frame then brings onNotFind as the fifth call.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        frame(engine);
        assertEquals("onNotFind", mCalls.get(4));
        engine.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDebugViewDrawsTheFaceBoxWhereTheFaceIs() {
        // feed has already stopped the engine, and its debug view can still be drawn.
        PortraitNaviEngine engine = feed(true, new int[] {40, 100, 200, 300, 235});
        Bitmap window = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        engine.getDebugView().draw(new Canvas(window));
        // The box's left edge, a hairline partly covering the pixel.
        assertEquals(Color.GREEN & 0xFFFFFF, window.getPixel(40, 200) & 0xFFFFFF);
    }
}
