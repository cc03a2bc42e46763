/*
 * Declares integer pixel-format codes and native conversion and rotation entry points, backed by a
 * native library loaded when the class initializes. Callers pass a source buffer (int array, byte
 * array or Bitmap), source and destination format codes, a destination and dimensions.
 */
package com.draratro.colorconv;

import android.graphics.Bitmap;

public class ColorConv {
	
	/**
	 * The codes run from kUNKNOWN at 0 to kYUV420 at 8, so kMAX is 9, one past the last code.
	 */
	public static final int kUNKNOWN = 0;
	public static final int kARGB8888 = 1;
	public static final int kRGB888 = 2;
	public static final int kRGB565 = 3;
	public static final int kARGB444 = 4;
	public static final int kGRAY = 5;
	public static final int kYUYV = 6;
	public static final int kYUV422 = 7;
	public static final int kYUV420 = 8;
	public static final int kMAX = 9;
	
	static {
		// If the library cannot be found, this throws UnsatisfiedLinkError and the class fails to
		// initialize.
		System.loadLibrary("JColorConv");
	}

	/**
	 * Only overloads with an array destination take row and col; those with a Bitmap destination
	 * take only width and height.
	 */
	public static native void convert( int[] src, int srcFormat, int dstFormat, int[] dst, int width, int height, int row, int col );
	public static native void convert( int[] src, int srcFormat, int dstFormat, byte[] dst, int width, int height, int row, int col );
	public static native void convert( int[] src, int srcFormat, int dstFormat, Bitmap dst, int width, int height );
	
	public static native void convert( byte[] src, int srcFormat, int dstFormat, int[] dst, int width, int height, int row, int col );
	public static native void convert( byte[] src, int srcFormat, int dstFormat, byte[] dst, int width, int height, int row, int col );
	public static native void convert( byte[] src, int srcFormat, int dstFormat, Bitmap dst, int width, int height );

	/**
	 * In these Bitmap-source overloads, the destination comes before the format codes.
	 */
	public static native void convert( Bitmap src, int[] dst, int srcFormat, int dstFormat, int width, int height );
	public static native void convert( Bitmap src, byte[] dst, int srcFormat, int dstFormat, int width, int height );

	public static native void rotateL_GRAY( byte[] src, int width, int height, byte[] dst, int dest_width, int dest_height );
	public static native void rotateR_GRAY( byte[] src, int width, int height, byte[] dst, int dest_width, int dest_height );
}
