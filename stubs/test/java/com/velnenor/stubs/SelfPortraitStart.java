// Stand-in for the phone's launcher: starts the self-portrait camera as the device does and shows
// what the screen shows (README, "Start").
package com.velnenor.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil.FaceDetectionResult;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngineHandler;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start: installs the editor app, the cameras and the storage, launches
 * SelfPortraitActivity in landscape, feeds frames of a synthetic scene, then prints the state, the
 * retouching style, the faces found, the frames drawn and the views on screen, and writes a PNG of
 * the window to target/selfportrait-window.png. Run with
 * {@code mvn -B -q test -Dtest=SelfPortraitStart}; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfPortraitStart {

    private static final int ROUNDS = 3;
    private static final int FRAMES_PER_ROUND = 4;

    @Test
    public void start() throws IOException {
        Phone.install();
        Phone phone = new Phone();
        SelfPortraitActivity activity = phone.launch();
        for (int round = 0; round < ROUNDS; round++) {
            phone.feedFrames(FRAMES_PER_ROUND);
            System.out.println("frames drawn: " + phone.renderer().getFrameCount());
        }

        RetouchingEngineHandler handler = activity.getRetouchingEngineHandler();
        RetouchingMode style = ReflectionHelpers.getField(handler, "mRetouchingMode");
        System.out.println("state: " + activity.getStateMachine().getCaptureState());
        System.out.println("retouching style: " + style + (style.equals(
                handler.getDefaultRetouchingMode()) ? " (default)" : ""));
        FaceDetectionResult faces = activity.getStateMachine().getFaceData();
        int count = faces == null ? 0 : faces.extFaceList.size();
        System.out.println("faces found: " + count);
        for (int i = 0; i < count; i++) {
            System.out.println("  face " + faces.extFaceList.get(i).face.id + " at "
                    + faces.extFaceList.get(i).face.rect.toShortString() + " (view)");
        }
        System.out.println("views on screen:");
        View decor = activity.getWindow().getDecorView();
        printViews(decor, "  ");
        File png = writeWindow(decor, phone.renderer().getLastFrame());
        System.out.println("window: " + png.getPath());
    }

    private static void printViews(View view, String indent) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        String id = view.getId() == View.NO_ID ? ""
                : " " + view.getResources().getResourceEntryName(view.getId());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        System.out.println(indent + view.getClass().getSimpleName() + id + " "
                + new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight())
                        .toShortString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Draws the window as the screen shows it. The window system composes the SurfaceView's
     * surface under the window, through the hole the SurfaceView punches in it; here the surface's
     * last frame stands in the SurfaceView's place (as its background) while the window is drawn.
     */
    private static File writeWindow(View decor, Bitmap frame) throws IOException {
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        SurfaceView surfaceView = Phone.find(decor, SurfaceView.class);
        surfaceView.setBackground(new BitmapDrawable(decor.getResources(), frame));
        decor.draw(new Canvas(window));
        surfaceView.setBackground(null);
        File png = new File("target", "selfportrait-window.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            window.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
