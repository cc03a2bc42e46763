/*
 * Registration state codes: not registered, registered and auto-registered. They are instance
 * fields, so reading them needs an object.
 */
package com.draratro.sba;

//ユーザ登録状態
public class UserRegistState
{
	public final int SBA_USER_REGIST_STATE_NOT_REGISTERED =	0x00;			//!< 未登録
	public final int SBA_USER_REGIST_STATE_REGISTERED = 0x01;				//!< 登録済
	public final int SBA_USER_REGIST_STATE_AUTO_REGISTERED =0x02;	//!< 自動登録済
};
