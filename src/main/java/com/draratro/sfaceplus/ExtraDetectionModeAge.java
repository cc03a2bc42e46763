/*
 * Bit flags that choose which age estimators run. BABY 0x01, ADULT 0x02, ELDER 0x04 and AGERANGE
 * 0x08 combine by OR; for example, 0x03 selects baby and adult.
 */
package com.draratro.sfaceplus;

public class ExtraDetectionModeAge
{
	/** 全メッシュ無効 */
	public static final int SFACE_EXTRA_DET_AGE_NONE = 0x00;
	/** 全メッシュ有効(デフォルト) */
	public static final int SFACE_EXTRA_DET_AGE_ALL = 0xFFFFFFFF;
	
	/** 赤ちゃんメッシュ (0～5歳) */
	public static final int SFACE_EXTRA_DET_AGE_BABY = 0x01;
	/** 大人 (15歳以上) */
	public static final int SFACE_EXTRA_DET_AGE_ADULT = 0x02;
	/** 老人 (80歳以上) */
	public static final int SFACE_EXTRA_DET_AGE_ELDER = 0x04;
	/** 年齢推定 (範囲指定:デフォルトの3項目を8等分) */
	public static final int SFACE_EXTRA_DET_AGE_AGERANGE = 0x08;

}
