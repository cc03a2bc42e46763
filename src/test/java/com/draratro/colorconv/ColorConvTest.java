/*
 * Checks that ColorConv turns ARGB into grey and back through NV21, and rotates grey images a
 * quarter turn each way.
 */
package com.draratro.colorconv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorConvTest {

    @Test
    public void convertsArgbToGreyAndThroughNv21() {
        int[] argb = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
        byte[] grey = new byte[4];
        ColorConv.convert(argb, ColorConv.kARGB8888, ColorConv.kGRAY, grey, 2, 2, 0, 0);
        // These values match the BT.601 luma weights. Red gives 0.299 × 255 ≈ 76, green gives
        // 0.587 × 255 ≈ 150, blue gives 0.114 × 255 ≈ 29, and white gives 255.
        assertArrayEquals(new byte[] {76, (byte) 150, 29, (byte) 255}, grey);

        int[] orange = {0xFFFF8000, 0xFFFF8000, 0xFFFF8000, 0xFFFF8000};
        // A 2×2 NV21 image needs 4 luma bytes plus one interleaved chroma pair, 6 bytes in all.
        byte[] nv21 = new byte[6];
        ColorConv.convert(orange, ColorConv.kARGB8888, ColorConv.kYUV420, nv21, 2, 2, 0, 0);
        int[] back = new int[4];
        ColorConv.convert(nv21, ColorConv.kYUV420, ColorConv.kARGB8888, back, 2, 2, 0, 0);
        for (int p : back) {
            assertEquals(0xFF, p >>> 24);
            // A tolerance of 2 absorbs the rounding of the YUV round trip.
            assertEquals(0xFF, (p >> 16) & 0xFF, 2);
            assertEquals(0x80, (p >> 8) & 0xFF, 2);
            assertEquals(0x00, p & 0xFF, 2);
        }
    }

    @Test
    public void rotatesGreyClockwiseAndBack() {
        byte[] src = {1, 2, 3, 4, 5, 6};
        byte[] right = new byte[6];
        ColorConv.rotateR_GRAY(src, 3, 2, right, 2, 3);
        // The source is 3 wide and 2 tall, with rows {1,2,3} and {4,5,6}. Turned clockwise, it
        // becomes 2 wide and 3 tall, with rows {4,1}, {5,2} and {6,3}.
        assertArrayEquals(new byte[] {4, 1, 5, 2, 6, 3}, right);
        byte[] back = new byte[6];
        ColorConv.rotateL_GRAY(right, 2, 3, back, 3, 2);
        assertArrayEquals(src, back);
    }
}
