// Stand-in for the vendor colour conversion library libJColorConv, the native side of ColorConv.
package com.draratro.colorconv;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces the natives of {@link ColorConv} (and, being registered, makes its System.loadLibrary a
 * no-op). Every convert decodes the source to ARGB pixels and encodes them in the destination
 * format. Layouts of the format codes:
 * <ul>
 * <li>kARGB8888, kRGB888, kRGB565, kARGB444, kGRAY: in an int[] one pixel value per element
 * (0xAARRGGBB, 0xRRGGBB, 16-bit 565, 16-bit 4444, 0..255); in a byte[] the bytes of that value,
 * high byte first (4, 3, 2, 2, 1 bytes per pixel).</li>
 * <li>kYUYV: Y0 U Y1 V for each pixel pair; kYUV422: planar Y, then U and V at half width;
 * kYUV420: NV21, Y then interleaved V and U at half width and height. One sample per element in
 * a byte[] or an int[]. YUV is full-range BT.601 (JFIF); a chroma sample takes the last pixel of
 * its block.</li>
 * <li>A Bitmap is read and written as ARGB pixels, whatever its format code.</li>
 * </ul>
 * The row and col arguments, which no caller explains, are not used.
 */
@Implements(ColorConv.class)
public class ShadowColorConv {

    @Implementation
    protected static void convert(int[] src, int srcFormat, int dstFormat, int[] dst, int width,
            int height, int row, int col) {
        encode(decode(src, srcFormat, width, height), dstFormat, dst, width, height);
    }

    @Implementation
    protected static void convert(int[] src, int srcFormat, int dstFormat, byte[] dst, int width,
            int height, int row, int col) {
        encode(decode(src, srcFormat, width, height), dstFormat, dst, width, height);
    }

    @Implementation
    protected static void convert(int[] src, int srcFormat, int dstFormat, Bitmap dst, int width,
            int height) {
        dst.setPixels(decode(src, srcFormat, width, height), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected static void convert(byte[] src, int srcFormat, int dstFormat, int[] dst, int width,
            int height, int row, int col) {
        encode(decode(src, srcFormat, width, height), dstFormat, dst, width, height);
    }

    @Implementation
    protected static void convert(byte[] src, int srcFormat, int dstFormat, byte[] dst, int width,
            int height, int row, int col) {
        encode(decode(src, srcFormat, width, height), dstFormat, dst, width, height);
    }

    @Implementation
    protected static void convert(byte[] src, int srcFormat, int dstFormat, Bitmap dst, int width,
            int height) {
        dst.setPixels(decode(src, srcFormat, width, height), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected static void convert(Bitmap src, int[] dst, int srcFormat, int dstFormat, int width,
            int height) {
        encode(pixels(src, width, height), dstFormat, dst, width, height);
    }

    @Implementation
    protected static void convert(Bitmap src, byte[] dst, int srcFormat, int dstFormat, int width,
            int height) {
        encode(pixels(src, width, height), dstFormat, dst, width, height);
    }

    /** Turns the grey image a quarter to the left: dst is height wide and width high. */
    @Implementation
    protected static void rotateL_GRAY(byte[] src, int width, int height, byte[] dst,
            int dest_width, int dest_height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[(width - 1 - x) * dest_width + y] = src[y * width + x];
            }
        }
    }

    /** Turns the grey image a quarter to the right (clockwise): dst is height wide, width high. */
    @Implementation
    protected static void rotateR_GRAY(byte[] src, int width, int height, byte[] dst,
            int dest_width, int dest_height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[x * dest_width + (dest_width - 1 - y)] = src[y * width + x];
            }
        }
    }

    private static int[] pixels(Bitmap src, int width, int height) {
        int[] argb = new int[width * height];
        src.getPixels(argb, 0, width, 0, 0, width, height);
        return argb;
    }

    /** Bytes per pixel of a packed format, 0 for a YUV one. */
    private static int packedBytes(int format) {
        switch (format) {
            case ColorConv.kARGB8888: return 4;
            case ColorConv.kRGB888: return 3;
            case ColorConv.kRGB565:
            case ColorConv.kARGB444: return 2;
            case ColorConv.kGRAY: return 1;
            case ColorConv.kYUYV:
            case ColorConv.kYUV422:
            case ColorConv.kYUV420: return 0;
            default: throw new IllegalArgumentException("format " + format);
        }
    }

    /** Source samples: a byte[] of unsigned bytes or an int[]. */
    private static int sample(Object src, int i) {
        return src instanceof byte[] ? ((byte[]) src)[i] & 0xFF : ((int[]) src)[i];
    }

    private static void setSample(Object dst, int i, int value) {
        if (dst instanceof byte[]) {
            ((byte[]) dst)[i] = (byte) value;
        } else {
            ((int[]) dst)[i] = value;
        }
    }

    private static int[] decode(Object src, int format, int width, int height) {
        int[] argb = new int[width * height];
        int bytes = packedBytes(format);
        for (int i = 0; i < argb.length; i++) {
            if (bytes == 0) {
                int[] at = yuvIndex(format, i % width, i / width, width, height);
                argb[i] = yuvToArgb(sample(src, at[0]), sample(src, at[1]), sample(src, at[2]));
            } else if (src instanceof int[]) {
                argb[i] = valueToArgb(sample(src, i), format);
            } else {
                int value = 0;
                for (int b = 0; b < bytes; b++) {
                    value = (value << 8) | sample(src, i * bytes + b);
                }
                argb[i] = valueToArgb(value, format);
            }
        }
        return argb;
    }

    private static void encode(int[] argb, int format, Object dst, int width, int height) {
        int bytes = packedBytes(format);
        for (int i = 0; i < argb.length; i++) {
            int r = (argb[i] >> 16) & 0xFF;
            int g = (argb[i] >> 8) & 0xFF;
            int b = argb[i] & 0xFF;
            if (bytes == 0) {
                int[] at = yuvIndex(format, i % width, i / width, width, height);
                setSample(dst, at[0], clip(0.299 * r + 0.587 * g + 0.114 * b));
                setSample(dst, at[1], clip(-0.168736 * r - 0.331264 * g + 0.5 * b + 128));
                setSample(dst, at[2], clip(0.5 * r - 0.418688 * g - 0.081312 * b + 128));
            } else if (dst instanceof int[]) {
                setSample(dst, i, argbToValue(argb[i], format));
            } else {
                int value = argbToValue(argb[i], format);
                for (int k = 0; k < bytes; k++) {
                    setSample(dst, i * bytes + k, value >> (8 * (bytes - 1 - k)));
                }
            }
        }
    }

    /** Indexes of the Y, U and V samples of pixel (x, y). */
    private static int[] yuvIndex(int format, int x, int y, int width, int height) {
        if (format == ColorConv.kYUYV) {
            int pair = (y * width + (x & ~1)) * 2;
            return new int[] {pair + (x & 1) * 2, pair + 1, pair + 3};
        }
        if (format == ColorConv.kYUV422) {
            int chroma = y * (width / 2) + x / 2;
            return new int[] {y * width + x, width * height + chroma,
                    width * height + (width / 2) * height + chroma};
        }
        int v = width * height + (y / 2) * width + (x & ~1);
        return new int[] {y * width + x, v + 1, v};
    }

    private static int yuvToArgb(int y, int u, int v) {
        return 0xFF000000 | clip(y + 1.402 * (v - 128)) << 16
                | clip(y - 0.344136 * (u - 128) - 0.714136 * (v - 128)) << 8
                | clip(y + 1.772 * (u - 128));
    }

    private static int valueToArgb(int value, int format) {
        switch (format) {
            case ColorConv.kARGB8888:
                return value;
            case ColorConv.kRGB888:
                return 0xFF000000 | value;
            case ColorConv.kRGB565:
                return 0xFF000000 | expand(value >> 11, 5) << 16 | expand(value >> 5, 6) << 8
                        | expand(value, 5);
            case ColorConv.kARGB444:
                return expand(value >> 12, 4) << 24 | expand(value >> 8, 4) << 16
                        | expand(value >> 4, 4) << 8 | expand(value, 4);
            default:
                return 0xFF000000 | (value & 0xFF) * 0x010101;
        }
    }

    private static int argbToValue(int argb, int format) {
        int a = (argb >>> 24);
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        switch (format) {
            case ColorConv.kARGB8888:
                return argb;
            case ColorConv.kRGB888:
                return argb & 0xFFFFFF;
            case ColorConv.kRGB565:
                return (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
            case ColorConv.kARGB444:
                return (a >> 4) << 12 | (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
            default:
                return clip(0.299 * r + 0.587 * g + 0.114 * b);
        }
    }

    /** Widens the low bits-wide field of value to 0..255. */
    private static int expand(int value, int bits) {
        int max = (1 << bits) - 1;
        return (value & max) * 255 / max;
    }

    private static int clip(double value) {
        return Math.max(0, Math.min(255, (int) Math.round(value)));
    }
}
