/*
 * Bit flags for race estimation. MONGOLOID 0x01, CAUCASOID 0x02 and NEGROID 0x04 combine by OR, so
 * 0x07 selects all three.
 */
package com.draratro.sfaceplus;

public class ExtraDetectionModeRace
{
	/** 全メッシュ無効 */
	public static final int SFACE_EXTRA_DET_RACE_NONE = 0x00;
	/** 全メッシュ有効(デフォルト) */
	public static final int SFACE_EXTRA_DET_RACE_ALL = 0xFFFFFFFF;

	/** モンゴロイド */
	public static final int SFACE_EXTRA_DET_RACE_MONGOLOID = 0x01;
	/** コーカソイド */
	public static final int SFACE_EXTRA_DET_RACE_CAUCASOID = 0x02;
	/** ネグロイド */
	public static final int SFACE_EXTRA_DET_RACE_NEGROID = 0x04;
}
