package com.draratro.sba;

//アライメント拡張用 領域制御設定
public class DynAreaCtrlMode
{
	/**
	 * These are not static, so reading them needs a DynAreaCtrlMode instance, unlike the other
	 * flag classes.
	 */
	public final int SBA_DYN_AREA_CTRL_MODE_NONE = 0;//!< 領域制御無し	
	public final int SBA_DYN_AREA_CTRL_MODE_A = 1;//!< モードA	
	public final int SBA_DYN_AREA_CTRL_MODE_B = 2;//!< モードB	
};
