/*
 * Int codes for the feature-extraction dictionary: modes 0 and 1, MAX 2 just past them, and UNDEF
 * 65535.
 */
package com.draratro.sfaceplus;

public class IdentifyDictionaryMode
{
	/** 未定義 */
	public static final int SFACE_ID_MODE_UNDEF = 65535;
	
	/** ECOC */
	public static final int SFACE_ID_MODE_ECOC = 0;
	/** 矩形 */
	public static final int SFACE_ID_MODE_RECT = 1;
	/** 外部識別モジュール case filter用 */
	public static final int SFACE_ID_MODE_MAX = 2;
}
