/*
 * Stand-in for the phone's camera device (android.hardware.Camera under Robolectric). It extends
 * Robolectric's ShadowCamera where that falls short: the device reports zoom and a back (5 MP) and
 * front (1 MP) camera's sizes, preview frames fed by the start are handed to the buffer callback,
 * takePicture hands back the JPEG of the last preview frame at the picture size, autofocus reports
 * success, and smooth zoom reports each step to the zoom listener.
 */
package com.velnenor.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.draratro.colorconv.ColorConv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    private static final int ZOOM_STEP_MILLIS = 30;
    private static final String BACK_PARAMS = "picture-size-values=640x480,1280x960,1920x1080,"
            + "2592x1944;preview-size-values=640x480,960x720,1280x720,1920x1080";
    private static final String FRONT_PARAMS = "picture-size-values=640x480,1280x960;"
            + "preview-size-values=640x480,960x720";
    private static final String ZOOM_PARAMS = "zoom-supported=true;smooth-zoom-supported=true;"
            + "max-zoom=10;zoom=0;zoom-ratios=100,120,140,160,180,200,240,280,320,360,400";

    private static ShadowCameraDevice sOpened;

    @RealObject
    private Camera mCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> mBuffers = new ArrayDeque<>();
    private Camera.PreviewCallback mCallback;
    private boolean mWithBuffer;
    private Camera.OnZoomChangeListener mZoomListener;
    private boolean mParametersSet;
    private byte[] mLastFrame;
    private int mTargetZoom;
    private int mFramesDelivered;
    private final Runnable mZoomStep = this::zoomStep;

    /** The camera the app opened last, which the start feeds. */
    public static ShadowCameraDevice opened() {
        return sOpened;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (sBroken) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        sOpened = Shadow.extract(camera);
        return camera;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        if (!mParametersSet) {
            mParametersSet = true;
            params.unflatten(params.flatten() + ";" + ZOOM_PARAMS + ";"
                    + (getLastOpenedCameraId() == 1 ? FRONT_PARAMS : BACK_PARAMS));
        }
        return params;
    }

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters params) {
        super.setParameters(params);
        mParametersSet = true;
    }

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        mCallback = callback;
        mWithBuffer = false;
        mBuffers.clear(); // as the device's: the buffer queue is cleared
    }

    @Override
    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        mCallback = callback;
        mWithBuffer = true;
        if (callback == null) {
            mBuffers.clear(); // as the device's: the buffer queue is cleared
        }
    }

    @Override
    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        mBuffers.add(buffer);
    }

    /**
     * Does nothing: ShadowCamera's writes the degrees into the camera's CameraInfo, but a camera's
     * mount orientation does not change.
     */
    @Override
    @Implementation
    protected void setDisplayOrientation(int degrees) {
    }

    @Implementation
    protected void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
        mZoomListener = listener;
    }

    /**
     * Takes one NV21 frame of the preview size as the sensor would: kept for the next picture and,
     * while previewing, copied into the next added buffer (or handed over as it is without
     * buffers). With no buffer queued, the frame is dropped as a device drops it.
     */
    public void feedFrame(byte[] nv21) {
        mLastFrame = nv21.clone();
        if (!isPreviewing() || mCallback == null) {
            return;
        }
        byte[] data = nv21;
        if (mWithBuffer) {
            byte[] buffer = mBuffers.poll();
            if (buffer == null || buffer.length < nv21.length) {
                return;
            }
            System.arraycopy(nv21, 0, buffer, 0, nv21.length);
            data = buffer;
        }
        mFramesDelivered++;
        mCallback.onPreviewFrame(data, mCamera);
    }

    public int getFramesDelivered() {
        return mFramesDelivered;
    }

    @Override
    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        mHandler.post(() -> {
            if (hasRequestedAutoFocus()) {
                invokeAutoFocusCallback(true, mCamera);
            }
        });
    }

    @Implementation
    protected void startSmoothZoom(int value) {
        mTargetZoom = value;
        mHandler.removeCallbacks(mZoomStep);
        // The lens starts at once: the first step is taken when asked, so a stop right after the
        // start leaves the zoom one step on.
        zoomStep();
    }

    @Implementation
    protected void stopSmoothZoom() {
        mHandler.removeCallbacks(mZoomStep);
        if (mZoomListener != null) {
            mZoomListener.onZoomChange(getParameters().getZoom(), true, mCamera);
        }
    }

    private void zoomStep() {
        Camera.Parameters params = getParameters();
        int zoom = params.getZoom();
        zoom += Integer.signum(mTargetZoom - zoom);
        params.setZoom(zoom);
        boolean stopped = zoom == mTargetZoom;
        if (mZoomListener != null) {
            mZoomListener.onZoomChange(zoom, stopped, mCamera);
        }
        if (!stopped) {
            mHandler.postDelayed(mZoomStep, ZOOM_STEP_MILLIS);
        }
    }

    @Override
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = getParameters().getPictureSize();
        final byte[] picture = toJpeg(mLastFrame, getParameters().getPreviewSize(), size);
        mHandler.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, mCamera);
            }
        });
    }

    /** The JPEG of an NV21 frame, scaled to the picture size; a grey picture without a frame. */
    private static byte[] toJpeg(byte[] nv21, Camera.Size frame, Camera.Size picture) {
        Bitmap bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
        if (nv21 == null) {
            bitmap.eraseColor(Color.GRAY);
        } else {
            ColorConv.convert(nv21, ColorConv.kYUV420, ColorConv.kARGB8888, bitmap, frame.width,
                    frame.height);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, picture.width, picture.height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return withExif(out.toByteArray(), scaled);
    }

    /**
     * The JPEG with the Exif the device writes after its start (big-endian TIFF): IFD0 with the
     * capture date and the Exif IFD (dates, picture size, custom rendered 0), the date strings, then IFD1
     * with a 160x120 thumbnail.
     */
    private static byte[] withExif(byte[] jpeg, Bitmap picture) {
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(picture, 160, 120, true)
                .compress(Bitmap.CompressFormat.JPEG, 90, thumbnail);
        byte[] date = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date())
                + "\0").getBytes(StandardCharsets.US_ASCII);
        ByteBuffer tiff = ByteBuffer.allocate(194 + thumbnail.size());
        tiff.putShort((short) 0x4D4D).putShort((short) 42).putInt(8);
        tiff.putShort((short) 2);
        entry(tiff, 0x0132, 2, 20, 104);
        entry(tiff, 0x8769, 4, 1, 38);
        tiff.putInt(164).putShort((short) 5);
        entry(tiff, 0x9003, 2, 20, 124);
        entry(tiff, 0x9004, 2, 20, 144);
        entry(tiff, 0xA002, 4, 1, picture.getWidth());
        entry(tiff, 0xA003, 4, 1, picture.getHeight());
        entry(tiff, 0xA401, 3, 1, 0);
        tiff.putInt(0).put(date).put(date).put(date).putShort((short) 2);
        entry(tiff, 0x0201, 4, 1, 194);
        entry(tiff, 0x0202, 4, 1, thumbnail.size());
        tiff.putInt(0).put(thumbnail.toByteArray());
        ByteBuffer out = ByteBuffer.allocate(jpeg.length + 10 + tiff.capacity());
        out.putShort((short) 0xFFD8).putShort((short) 0xFFE1)
                .putShort((short) (8 + tiff.capacity()));
        out.put("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).put(tiff.array());
        return out.put(jpeg, 2, jpeg.length - 2).array();
    }

    /** An IFD entry: tag, type, count and the value or its offset. */
    private static void entry(ByteBuffer ifd, int tag, int type, int count, int value) {
        ifd.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
    }

    // --- jobs-c: a camera that fails ---

    private static boolean sBroken;
    private static boolean sPreviewFails;
    private static boolean sTextureFails;

    /**
     * Makes the cameras fail as a broken or busy device does, until called again with false:
     * open throws when broken, startPreview throws when the preview fails, setPreviewTexture
     * throws an IOException when the texture fails.
     */
    public static void setFaults(boolean broken, boolean previewFails, boolean textureFails) {
        sBroken = broken;
        sPreviewFails = previewFails;
        sTextureFails = textureFails;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) throws IOException {
        if (sTextureFails) {
            throw new IOException("setPreviewTexture failed");
        }
    }

    @Override
    @Implementation
    protected void startPreview() {
        if (sPreviewFails) {
            throw new RuntimeException("startPreview failed");
        }
        super.startPreview();
    }
}
