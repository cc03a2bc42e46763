/*
 * Bit flags for emotion estimation. SMILE 0x01 and ANGRY 0x02 combine by OR into 0x03, NONE is 0,
 * and ALL sets every bit.
 */
package com.draratro.sfaceplus;

public class ExtraDetectionModeEmotion
{
	/** 全メッシュ無効 */
	public static final int SFACE_EXTRA_DET_EMOTION_NONE = 0x00;
	/** 全メッシュ有効(デフォルト) */
	public static final int SFACE_EXTRA_DET_EMOTION_ALL = 0xFFFFFFFF;

	/** 笑顔 */
	public static final int SFACE_EXTRA_DET_EMOTION_SMILE = 0x01;
	/** 怒り */
	public static final int SFACE_EXTRA_DET_EMOTION_ANGRY = 0x02;
}
