package com.draratro;

/** Grey test frames: a dark background with bright boxes. */
public final class Frames {

    private Frames() {
    }

    /**
     * A frame of length bytes whose first rows, width pixels wide, are dark (16) but for the boxes,
     * each {left, top, right (exclusive), bottom (exclusive), luminance}.
     */
    public static byte[] grey(int length, int width, int[]... boxes) {
        byte[] frame = new byte[length];
        java.util.Arrays.fill(frame, (byte) 16);
        for (int[] box : boxes) {
            for (int y = box[1]; y < box[3]; y++) {
                java.util.Arrays.fill(frame, y * width + box[0], y * width + box[2], (byte) box[4]);
            }
        }
        return frame;
    }
}
