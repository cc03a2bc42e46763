// Stand-in for the phone around the app: its screen, installed editor app, two cameras, storage,
// the window system that hands views their surfaces, and the camera sensor that sends frames.
package com.velnenor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.cameracommon.mediasaving.DcfPathBuilder;
import com.sonyericsson.psm.sysmonservice.ISysmonService;
import com.velnenor.android.addoncamera.selfportrait.ParamSharedPrefWrapper;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Facing;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.parameters.ParameterManager;
import com.velnenor.android.addoncamera.selfportrait.retouching.preview.ShadowSurfaceViewRenderer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Does the device's part of a launch, no more: {@link #install()} gives the device its 16:9
 * landscape screen and puts the editor app, the back (id 0) and front (id 1) cameras, mounted
 * storage with free space and the running thermal monitor service (at its normal level) on it;
 * {@link #launch()} builds SelfPortraitActivity through create, start, resume and on screen, and
 * hands the SurfaceView and the hidden TextureView their surfaces as the window system would;
 * {@link #feedFrames(int)} sends frames of a synthetic scene from the camera and waits for them to
 * be drawn; {@link #settle()} runs the main looper until the state machine has settled;
 * {@link #close()} leaves the app.
 */
public final class Phone {

    public static final String EDITOR_PACKAGE = "com.velnenor.china.photoeditor";
    /** The certificate the phone's maker signs the app and the editor app with. */
    public static final Signature MAKER = new Signature("6d616b6572");

    /** Free space of the storage, well above the state machine's 150 MiB low-space mark. */
    private static final long FREE_BYTES = 2048L * 1024 * 1024;
    private static final long STEP_MILLIS = 20;
    private static final int SETTLE_STEPS = 250;

    /** The screen: 640x360 dp at 240 dpi, 960x540 pixels, 16:9 as the app's devices have. */
    private static final String SCREEN = "w640dp-h360dp-land-hdpi";

    /** The thermal monitor service's camera level while the phone is cool. */
    private static final int THERMAL_NORMAL = 600;

    private ActivityController<SelfPortraitActivity> mController;
    private SurfaceView mSurfaceView;
    /** The SurfaceView's size last reported to its holder's callbacks. */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Gives the phone its screen, installs the editor app, adds the two cameras, mounts storage
     * with free space and runs the thermal monitor service.
     */
    public static void install() {
        RuntimeEnvironment.setQualifiers(SCREEN);
        Application app = RuntimeEnvironment.getApplication();
        installEditorApp(MAKER);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ISysmonService.class.getName()),
                new ComponentName("com.sonyericsson.psm.sysmonservice", "SysmonService"),
                new ISysmonService.Stub() {
                    @Override
                    public int getThermalLevelForCamera() {
                        return THERMAL_NORMAL;
                    }
                });
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String path : new String[] {DcfPathBuilder.getInstance().getDcimDirectory(),
                Environment.getExternalStorageDirectory().getPath()}) {
            int blocks = (int) (FREE_BYTES / ShadowStatFs.BLOCK_SIZE);
            ShadowStatFs.registerStats(path, 2 * blocks, blocks, blocks);
        }
    }

    /** Installs the editor app signed with the signer given; the app is signed by the maker. */
    public static void installEditorApp(Signature signer) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {MAKER};
        PackageInfo editor = new PackageInfo();
        editor.packageName = EDITOR_PACKAGE;
        editor.signatures = new Signature[] {signer};
        shadowOf(app.getPackageManager()).installPackage(editor);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Launches the activity, hands its views their surfaces and settles.
     * @return the activity.
     */
    public SelfPortraitActivity launch() {
        mController = Robolectric.buildActivity(SelfPortraitActivity.class)
                .create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity().getWindow().getDecorView();
        TextureView texture = find(decor, TextureView.class);
        mSurfaceView = find(decor, SurfaceView.class);
        mSurfaceWidth = 0; // a new view: its size is yet to be told
        mSurfaceHeight = 0;
        if (texture != null && mSurfaceView != null) { // none without the content view
            texture.setSurfaceTexture(new SurfaceTexture(0));
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(
                        texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
            }
            ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf(mSurfaceView).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        settle();
        return activity();
    }

    /**
     * Leaves the app as the user does (pause, stop, destroy), which releases the camera the
     * app's singletons hold for the next launch.
     */
    public void close() {
        mController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public SelfPortraitActivity activity() {
        return mController.get();
    }

    /** The renderer stand-in drawing the preview. */
    public ShadowSurfaceViewRenderer renderer() {
        Object handler = activity().getRetouchingEngineHandler();
        return Shadow.extract(ReflectionHelpers.getField(handler, "mSurfaceRenderer"));
    }

    /**
     * Sends n frames of {@link #scene(int, int)} at the preview size; after each, waits (at most
     * a second) for the retouched frame to be drawn, then settles.
     */
    public void feedFrames(int n) {
        Rect preview = activity().getRetouchingEngineHandler().getPreviewSize();
        for (int i = 0; i < n; i++) {
            feedFrame(scene(preview.width(), preview.height()));
        }
    }

    /**
     * Runs the main looper, its clock moving in small steps while the camera and layout threads
     * work, until the state machine (if the app made one) has left the launch states and nothing
     * is due within the next second (at most five seconds of looper time).
     */
    public void settle() {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < SETTLE_STEPS; i++) {
            main.idleFor(Duration.ofMillis(STEP_MILLIS));
            reportSurfaceSize();
            CaptureState state = activity().getStateMachine() == null ? null
                    : activity().getStateMachine().getCaptureState();
            long next = main.getNextScheduledTaskTime().toMillis();
            if (state != CaptureState.STATE_INITIALIZE && state != CaptureState.STATE_RESUME
                    && (next == 0 || next > SystemClock.uptimeMillis() + 1000)) {
                return;
            }
            sleep(STEP_MILLIS); // the looper clock never runs ahead of the worker threads
        }
    }

    /** As the window system does, tells the holder's callbacks of a new size of the surface. */
    private void reportSurfaceSize() {
        if (mSurfaceView == null || (mSurfaceView.getWidth() == mSurfaceWidth
                && mSurfaceView.getHeight() == mSurfaceHeight)) {
            return;
        }
        mSurfaceWidth = mSurfaceView.getWidth();
        mSurfaceHeight = mSurfaceView.getHeight();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(mSurfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, mSurfaceWidth, mSurfaceHeight);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * An NV21 frame of the scene the camera sees: a dark grey background and two faces, bright
     * (Y >= 200) boxes with a faint texture, the larger one left of centre.
     */
    public static byte[] scene(int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 64);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int[][] faces = {{width * 25 / 100, height * 25 / 100, width * 45 / 100, height * 70 / 100},
                {width * 60 / 100, height * 35 / 100, width * 72 / 100, height * 62 / 100}};
        for (int[] face : faces) {
            for (int y = face[1]; y < face[3]; y++) {
                for (int x = face[0]; x < face[2]; x++) {
                    frame[y * width + x] = (byte) (204 + ((x ^ y) & 7));
                }
            }
        }
        return frame;
    }

    /** The first view of the type in the tree, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first view in the tree that matches, depth first, or null. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // jobs-a (capture jobs)

    /** The activity's controller, to pause and resume the app as the user does (not to close it). */
    public ActivityController<SelfPortraitActivity> controller() {
        return mController;
    }

    // --- jobs-c: leaving and coming back, a late window system, the thermal service's level ---

    /**
     * Leaves the app for another (pause, stop) and comes back to it (restart, start, resume),
     * then settles.
     */
    public void leaveAndReturn() {
        mController.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        mController.restart().resume();
        settle();
    }

    /**
     * Launches the activity as {@link #launch()} does, except that the window system hands the
     * views no surfaces; settles.
     */
    public SelfPortraitActivity launchWithoutSurfaces() {
        mController = Robolectric.buildActivity(SelfPortraitActivity.class)
                .create().start().resume().visible();
        settle();
        return activity();
    }

    /** From now on the thermal monitor service reports the given camera level. */
    public static void setThermalLevel(final int level) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ISysmonService.class.getName()),
                new ComponentName("com.sonyericsson.psm.sysmonservice", "SysmonService"),
                new ISysmonService.Stub() {
                    @Override
                    public int getThermalLevelForCamera() {
                        return level;
                    }
                });
    }

    // jobs-b: the speaker, frames of one's own, touches and keys

    /** How long each sound the phone has of its own (not the app's) lasts. */
    private static final int SOUND_MILLIS = 500;

    private long mDownTime;

    /**
     * As the phone's media player: plays every sound file the app opens for as long as it lasts,
     * then reports its completion (Robolectric's player opens no file it was not told of).
     */
    public static void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                lengthMillis(ReflectionHelpers.getField(source, "dataSource")), 0));
    }

    /**
     * The length of a sound: an app's raw resource is Ogg Opus (48 kHz), which lasts as long as
     * its last granule position less the pre-skip; the phone's own sounds last SOUND_MILLIS.
     */
    private static int lengthMillis(String source) {
        Application app = RuntimeEnvironment.getApplication();
        String resource = "android.resource://" + app.getPackageName() + "/";
        if (!source.startsWith(resource)) {
            return SOUND_MILLIS;
        }
        int id = Integer.parseInt(source.substring(resource.length()));
        try (InputStream in = app.getResources().openRawResource(id)) {
            byte[] ogg = in.readAllBytes();
            String text = new String(ogg, StandardCharsets.ISO_8859_1);
            ByteBuffer bytes = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
            long granule = bytes.getLong(text.lastIndexOf("OggS") + 6);
            int preSkip = bytes.getShort(text.indexOf("OpusHead") + 10) & 0xFFFF;
            return (int) ((granule - preSkip) / 48);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Leaves the app's saved settings as a session that ended on the back camera does, so the
     * next launch opens the back camera.
     */
    public static void lastUsedBackCamera() {
        new ParamSharedPrefWrapper(RuntimeEnvironment.getApplication(),
                ParameterManager.SHARED_PREFERENCE_NAME, ParameterManager.SHARED_PREFERENCE_VERSION)
                .setParamFromSP(ParameterKey.FACING.toString(), Facing.BACK.name());
    }

    /** Sends one NV21 frame of the preview size, waits for it to be drawn, then settles. */
    public void feedFrame(byte[] nv21) {
        int drawn = renderer().getFrameCount();
        ShadowCameraDevice.opened().feedFrame(nv21);
        for (int wait = 0; wait < 100 && renderer().getFrameCount() == drawn; wait++) {
            sleep(10);
        }
        settle();
    }

    /**
     * Waits (at most ten seconds of settling) for a picture in DCIM whose file name holds the
     * text.
     * @return the picture, or null.
     */
    public File waitForPicture(String text) {
        Path dcim = Paths.get(DcfPathBuilder.getInstance().getDcimDirectory());
        for (int i = 0; i < 100; i++) {
            settle();
            try (Stream<Path> files = Files.walk(dcim)) {
                Optional<Path> picture = files
                        .filter(file -> file.getFileName().toString().contains(text)).findFirst();
                if (picture.isPresent()) {
                    return picture.get().toFile();
                }
            } catch (IOException e) {
                // DCIM is not made yet.
            }
            sleep(100);
        }
        return null;
    }

    /**
     * As the touch screen: dispatches one event of the action to the view, a finger at each
     * (x, y) pair in the view's pixels (a pointer action carries its finger's index).
     */
    public void touch(View view, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, fingers, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** As the keys: dispatches a key event (ACTION_DOWN or ACTION_UP) to the activity, settles. */
    public void key(int action, int keyCode) {
        dispatchKey(action, keyCode);
        settle();
    }

    /**
     * Dispatches a key event as {@link #key} does but does not settle, so the looper's clock
     * stays where it is (for a test that runs the clock itself, as through a countdown).
     */
    public void dispatchKey(int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        activity().dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0));
    }
}
