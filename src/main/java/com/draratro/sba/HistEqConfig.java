/*
 * Histogram equalization settings in Config; the byte fields are signed Java bytes, ranging from
 * -128 to 127.
 */
package com.draratro.sba;

//ヒストグラム平坦化設定	Configのサブ構造体
public class HistEqConfig
{
	public int mode;
	public float thMaxLimitGain;
	public float thMarginalGain;
	public byte thUseValLowerThan;
	
	public byte percent;
	public byte targetVal;
};
