/*
 * Int codes that select a face-detection dictionary. Ten named modes are numbered 0 to 9.
 * SFACE_D_MODE_MAX is 10, just past them, and SFACE_D_MODE_UNDEF is 65535, outside that range.
 */
package com.draratro.sfaceplus;

/**
 * A range of 0 to SFACE_D_MODE_MAX - 1 covers every named mode, and UNDEF falls outside it.
 */
public class DetectDictionaryMode
{
	/** 未定義 */
	public static final int SFACE_D_MODE_UNDEF = 65535;
	
	/** MV03S2R2CY50G */
	public static final int SFACE_D_MODE_MV03S2R2CY50G = 0;
	/** MV09M2RX5G */
	public static final int SFACE_D_MODE_MV09M2RX5G = 1;
	/** MV09S2R2BM16G */
	public static final int SFACE_D_MODE_MV09S2R2BM16G = 2;
	/** MV15S2R2KA26 */
	public static final int SFACE_D_MODE_MV15S2R2KA26 = 3;
	/** RV35M1A3AD70 */
	public static final int SFACE_D_MODE_RV35M1A3AD70 = 4;
	/** RV35M2RAB8 */
	public static final int SFACE_D_MODE_RV35M2RAB8 = 5;
	/** SV01S2R2DV3 */
	public static final int SFACE_D_MODE_SV01S2R2DV3 = 6;
	/** SV01S2RAN41 */
	public static final int SFACE_D_MODE_SV01S2RAN41 = 7;
	/** SV03S2R2JG26G */
	public static final int SFACE_D_MODE_SV03S2R2JG26G = 8;
	/** SV03S2RAZ20 */
	public static final int SFACE_D_MODE_SV03S2RAZ20 = 9;
	/** 外部識別モジュール case filter用 */
	public static final int SFACE_D_MODE_MAX = 10;
}
