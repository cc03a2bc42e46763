package com.sonyericsson.cameracommon.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a stored picture for display: decoded no larger than needed for the screen, then turned
 * by the picture's rotation.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    private final Context mContext;
    private final Uri mUri;
    private final int mRotation;

    /**
     * @param context the context whose content resolver opens the picture.
     * @param uri the picture, a content or file Uri.
     * @param rotation the clockwise rotation of the picture, in degrees.
     */
    public ImageLoader(Context context, Uri uri, int rotation) {
        mContext = context;
        mUri = uri;
        mRotation = rotation;
    }

    /**
     * Decodes the picture.
     *
     * @return the bitmap, or null if the picture cannot be read or decoded.
     */
    public Bitmap load() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        int pictureLong = Math.max(options.outWidth, options.outHeight);
        int pictureShort = Math.min(options.outWidth, options.outHeight);

        // The largest power of two that keeps the picture at least as large as the screen.
        int sampleSize = 1;
        while (pictureLong / (sampleSize * 2) >= screenLong
                && pictureShort / (sampleSize * 2) >= screenShort) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(options);
        if (bitmap == null || mRotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = mContext.getContentResolver().openInputStream(mUri)) {
            if (in == null) {
                return null;
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            CameraLogger.w(TAG, "Cannot read " + mUri, e);
            return null;
        }
    }
}
