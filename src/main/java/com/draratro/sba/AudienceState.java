/*
 * Bit flags for Result.audienceState; each non-zero value is a separate bit, so several states can
 * be set together.
 */
package com.draratro.sba;

//観客の状態を示すフラグ
public class AudienceState
{
	public static final int SBA_AUDIENCE_STATE_NONE =			0x0000;		//!< 観客状態無し
	public static final int SBA_AUDIENCE_STATE_MOVOBJ =		0x0001;		//!< 動体あり    
	public static final int SBA_AUDIENCE_STATE_FACE =			0x0002;		//!< 顔あり	
	public static final int SBA_AUDIENCE_STATE_CHILD_CLOSE =	0x0010;		//!< 子供近接	
};
