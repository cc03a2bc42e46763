package com.draratro.sfaceplus;

/**
 * 矩形領域を定義します。<br>
 */
public class Area {
	/** 矩形左端の座標X値 */
	public float left;
	/** 矩形上端の座標Y値 */
	public float top;
	/** 矩形右端の座標X値 */
	public float right;
	/** 矩形下端の座標Y値 */
	public float bottom;
}
