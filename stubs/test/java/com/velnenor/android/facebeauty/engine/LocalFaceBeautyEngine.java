// Stand-in for the face beauty engine of the photo editor app com.velnenor.china.photoeditor, which
// the camera's BeautyFace loads through that app's package context.
package com.velnenor.android.facebeauty.engine;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.draratro.FaceFinder;

import java.util.List;

/**
 * Finds faces by the shared rule of {@link FaceFinder} and retouches the chosen ones: each style
 * smooths the face box (a box blur of the given radius) and brightens it. A preview frame is
 * retouched in its Y plane, a picture in its R, G and B channels. The angle is not used: the face
 * rule finds faces whichever way up they are.
 */
public class LocalFaceBeautyEngine {

    private static final int[] STYLE_IDS = {1, 2, 3};
    private static final String[] STYLE_NAMES = {"Natural", "Bright", "Soft"};
    /** Demo colours: skin, light skin, pink. */
    private static final int[] DEMO_COLORS = {0xFFD9A07E, 0xFFF5D3B8, 0xFFE3A3B5};
    /** Blur radius in pixels. */
    private static final int[] SMOOTHING = {1, 0, 2};
    /** Added to each smoothed value. */
    private static final int[] LIFT = {8, 32, 16};

    public LocalFaceBeautyEngine(Context editorContext) {
    }

    /**
     * Retouches the faces listed in faces (indexes into the faces found) in place.
     * @return the boxes of the faces found in the frame, largest first.
     */
    public Rect[] realAddYuv(byte[] nv21, Rect dim, int styleId, int[] faces, int angle) {
        int width = dim.width();
        List<Rect> found = FaceFinder.find(nv21, width, dim.height());
        retouch(nv21, 0, 1, width, found, faces, styleIndex(styleId));
        return found.toArray(new Rect[0]);
    }

    /**
     * Retouches the faces listed in faces (indexes into the faces found) of an RGBA_8888 picture in
     * place.
     */
    public void beautyStyleRGB(byte[] rgba, int width, int height, int angle, int styleId,
            int[] faces) {
        byte[] luma = new byte[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = (byte) ((299 * (rgba[4 * i] & 0xFF) + 587 * (rgba[4 * i + 1] & 0xFF)
                    + 114 * (rgba[4 * i + 2] & 0xFF)) / 1000);
        }
        List<Rect> found = FaceFinder.find(luma, width, height);
        for (int channel = 0; channel < 3; channel++) {
            retouch(rgba, channel, 4, width * 4, found, faces, styleIndex(styleId));
        }
    }

    public int[] getStyleList() {
        return STYLE_IDS.clone();
    }

    public String getStyleName(int styleId) {
        return STYLE_NAMES[styleIndex(styleId)];
    }

    /** A solid colour, the same turned or not. */
    public Drawable getStyleDemo(int styleId, int rotation) {
        return new ColorDrawable(DEMO_COLORS[styleIndex(styleId)]);
    }

    private static int styleIndex(int styleId) {
        for (int i = 0; i < STYLE_IDS.length; i++) {
            if (STYLE_IDS[i] == styleId) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown style " + styleId);
    }

    /**
     * Smooths and brightens the samples buf[offset + y * rowStride + x * step] inside the box of
     * each listed face.
     */
    private static void retouch(byte[] buf, int offset, int step, int rowStride, List<Rect> found,
            int[] faces, int style) {
        if (faces == null) {
            return;
        }
        int radius = SMOOTHING[style];
        for (int index : faces) {
            if (index < 0 || index >= found.size()) {
                continue;
            }
            Rect box = found.get(index);
            int boxWidth = box.width();
            int[] src = new int[boxWidth * box.height()];
            for (int i = 0; i < src.length; i++) {
                src[i] = buf[at(box, i, offset, step, rowStride)] & 0xFF;
            }
            for (int i = 0; i < src.length; i++) {
                int x = i % boxWidth;
                int y = i / boxWidth;
                int sum = 0;
                int count = 0;
                for (int v = Math.max(0, y - radius); v <= Math.min(box.height() - 1, y + radius);
                        v++) {
                    for (int u = Math.max(0, x - radius); u <= Math.min(boxWidth - 1, x + radius);
                            u++) {
                        sum += src[v * boxWidth + u];
                        count++;
                    }
                }
                buf[at(box, i, offset, step, rowStride)] =
                        (byte) Math.min(255, sum / count + LIFT[style]);
            }
        }
    }

    /** Index in the buffer of the i-th sample of the box, row by row. */
    private static int at(Rect box, int i, int offset, int step, int rowStride) {
        return offset + (box.top + i / box.width()) * rowStride
                + (box.left + i % box.width()) * step;
    }
}
