package com.draratro.sfaceplus;

/** prefilter 0(なし) 以下未実装  */
public class PreFilterType
{
	/** prefilter 無効 */
	public static final int SFACE_PREFILTER_NONE  =   0;
}
