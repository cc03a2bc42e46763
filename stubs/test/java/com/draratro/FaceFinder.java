// Stand-in for the face detection inside the vendor face engines (libJSBA, libJSFacePlus) and the
// external beauty engine: the one rule all their stand-ins share to find faces.
package com.draratro;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds faces in a grey (Y) image: a face is a 4-connected region of bright pixels (Y >= 200) on a
 * darker background, and its box is the region's bounding box. The two largest regions (by pixel
 * count) are the faces, largest first; a third region and smaller ones are ignored.
 * <p>
 * Where the parts of a found face lie is fixed by the box: the constants below give them as
 * fractions of the box (x from the box's left, y from its top). The subject's right eye is on the
 * image's left.
 */
public final class FaceFinder {

    /** Lowest luminance (0..255) of a face pixel. */
    public static final int BRIGHT = 200;

    /** Most faces found in one image. */
    public static final int MAX_FACES = 2;

    public static final float RIGHT_EYE_X = 0.3f;
    public static final float LEFT_EYE_X = 0.7f;
    public static final float EYE_Y = 0.4f;
    public static final float NOSE_X = 0.5f;
    public static final float NOSE_Y = 0.6f;
    public static final float MOUTH_X = 0.5f;
    public static final float MOUTH_Y = 0.8f;
    /** Half the mouth's width: the lip corners are at MOUTH_X -/+ this. */
    public static final float MOUTH_HALF_WIDTH = 0.15f;

    private FaceFinder() {
    }

    /**
     * Returns the boxes (in pixels) of at most two faces in the first width*height bytes of y,
     * which holds one unsigned luminance byte per pixel, row by row (an NV21 frame qualifies).
     */
    public static List<Rect> find(byte[] y, int width, int height) {
        boolean[] seen = new boolean[width * height];
        int[] stack = new int[width * height];
        List<Rect> faces = new ArrayList<Rect>();
        int[] areas = new int[MAX_FACES + 1];
        for (int start = 0; start < width * height; start++) {
            if (seen[start] || (y[start] & 0xFF) < BRIGHT) {
                continue;
            }
            // Flood fill one region, growing its box.
            Rect box = new Rect(start % width, start / width, start % width, start / width);
            int area = 0;
            int top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top];
                int px = p % width;
                int py = p / width;
                area++;
                box.union(px, py);
                int[] next = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1,
                        py > 0 ? p - width : -1, py < height - 1 ? p + width : -1};
                for (int n : next) {
                    if (n >= 0 && !seen[n] && (y[n] & 0xFF) >= BRIGHT) {
                        seen[n] = true;
                        stack[top++] = n;
                    }
                }
            }
            box.right++;
            box.bottom++;
            // Keep the list sorted by area, largest first, and no longer than MAX_FACES.
            int at = faces.size();
            while (at > 0 && areas[at - 1] < area) {
                areas[at] = areas[at - 1];
                at--;
            }
            if (at < MAX_FACES) {
                areas[at] = area;
                faces.add(at, box);
                if (faces.size() > MAX_FACES) {
                    faces.remove(MAX_FACES);
                }
            }
        }
        return faces;
    }
}
