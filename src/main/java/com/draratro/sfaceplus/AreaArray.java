/*
 * Holds an array of Area rectangles. setArraySize fills it with aSize new Area objects whose
 * coordinates are all 0.
 */
package com.draratro.sfaceplus;

/**
 * Area構造体の配列表現クラスです。<br>
 * このクラスを用いることでJNIに対してArea構造体を渡すことが出来ます。
 */
public class AreaArray {
	public Area[] data = null;

	/**
	 * 配列数の設定を行います。
	 * @param aSize 設定する配列数です。
	 */
	public void setArraySize(int aSize) {
		data = new Area[aSize];
		for (int i = 0; i < aSize; i++) {
			data[i] = new Area();
		}
	}
}
