/*
 * Bit flags for facial-state estimation, combined by OR. EYEOPEN 0x03 equals EYEOPENL 0x01 |
 * EYEOPENR 0x02, so it turns on both eyes. The shadow, glasses and lighting checks use the
 * separate bits 0x04, 0x08 and 0x10.
 */
package com.draratro.sfaceplus;

public class ExtraDetectionModeFacialState
{
	/** 全メッシュ無効 */
	public static final int SFACE_EXTRA_DET_FACIALSTATE_NONE = 0x00;
	/** 全メッシュ有効(デフォルト) */
	public static final int SFACE_EXTRA_DET_FACIALSTATE_ALL = 0xFFFFFFFF;

	/** 開眼推定 */
	public static final int SFACE_EXTRA_DET_FACIALSTATE_EYEOPENL = 0x01;
	/** 開眼推定 */
	public static final int SFACE_EXTRA_DET_FACIALSTATE_EYEOPENR = 0x02;
	/** 開眼推定 */
	public static final int SFACE_EXTRA_DET_FACIALSTATE_EYEOPEN = 0x03;
	/** 目に影が落ちているかどうかの判定 */
	public static final int SFACE_EXTRA_DET_FACIALSTATE_EYESTOME = 0x04;
	/** 眼鏡推定 */
	public static final int SFACE_EXTRA_DET_FACIALSTATE_GLASSES = 0x08;
	/** 顔が汚れているか or 逆光になっているかどうかの判定 */
	public static final int SFACE_EXTRA_DET_FACIALSTATE_UNIFORMLIGHT = 0x10;
}
