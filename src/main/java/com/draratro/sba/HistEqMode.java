/*
 * Distinct bit flags naming the two histogram equalization methods.
 */
package com.draratro.sba;

//ヒストグラム平坦化 設定フラグ
public class HistEqMode
{
	public static final int SBA_HISTEQ_MODE_A =	0x0001;		//!< 平均輝度一致平坦化
	public static final int SBA_HISTEQ_MODE_B =	0x0002;		//!< 所定の最小輝度を基準に並行引き算・動的ゲイン選択型
};
