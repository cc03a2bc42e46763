package com.sonyericsson.cameracommon.contentsview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.R;

/**
 * Makes thumbnails of taken pictures for the contents view.
 */
public class ThumbnailUtil {

    /**
     * A view showing a thumbnail of the JPEG, before the picture is stored (the early thumbnail).
     *
     * @param context The current context.
     * @param jpeg The JPEG data.
     * @param orientation Clockwise degrees the picture is turned by to be upright.
     * @return An ImageView; it shows nothing when the data cannot be decoded.
     */
    public static View createThumbnailViewFromJpeg(Context context, byte[] jpeg,
            int orientation) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_image_size);
        view.setImageBitmap(decodeThumbnail(jpeg, orientation, size));
        return view;
    }

    /**
     * Decodes the JPEG down to about size pixels on its shorter side and turns it upright.
     *
     * @return The bitmap, or null if the data is no picture.
     */
    static Bitmap decodeThumbnail(byte[] jpeg, int orientation, int size) {
        if (jpeg == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        while (shorter / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }
}
