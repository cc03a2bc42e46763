/*
 * Moving-object detection mode bits; BS_AND_FD is BS | FD, that is 0x0001 | 0x0002 = 0x0003.
 */
package com.draratro.sba;

//動体検出 設定フラグ
public class MovObjMode
{
	public static final int SBA_MOVOBJ_MODE_BS  = 0x0001; //!背景差分モード	 
	public static final int SBA_MOVOBJ_MODE_FD  = 0x0002; //!< フレーム間差分モード	
	public static final int SBA_MOVOBJ_MODE_BS_AND_FD = 0x0003;	//!< フレーム間差分と背景差分の共起モード
};
