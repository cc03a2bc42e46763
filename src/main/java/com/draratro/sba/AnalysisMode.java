/*
 * Bit flags that select which analyses run. Each non-zero value is a single distinct bit, so modes
 * combine with OR, e.g. MOVOBJ | FACE = 0x0003; NONE is 0, for capture only.
 */
package com.draratro.sba;

//!< 解析モード選択フラグ
public class AnalysisMode
{
	public static final int SBA_ANALYSIS_MODE_NONE =			0x0000;		//!< 解析無し(キャプチャのみの場合)
	public static final int SBA_ANALYSIS_MODE_MOVOBJ =			0x0001;		//!< 動体 
	public static final int SBA_ANALYSIS_MODE_FACE =			0x0002;		//!< 顔
	public static final int SBA_ANALYSIS_MODE_HISTEQ =			0x0010;		//!< ヒストグラム平坦化
	public static final int SBA_ANALYSIS_MODE_AUTO_USER_REGIST =0x0400;		//!< ユーザ自動登録
	public static final int SBA_ANALYSIS_MODE_USER_IDENTIFY =	0x0200;		//!< ユーザ認識
	public static final int SBA_ANALYSIS_MODE_USER_REGIST =	0x0100;			//!< ユーザ登録
	/**
	 * -1 has every bit set in two's complement, so an AND test against any flag succeeds.
	 */
	public static final int SBA_ANALYSIS_MODE_ALL =				-1;		//!< 全てのモードを使用
};
