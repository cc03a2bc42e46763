/*
 * User table with a fixed capacity (size) and a registered count (userNum).
 */
package com.draratro.sba;

//UserList 要素数はメモリ上限に応じて設定されたユーザ数
public class UserList
{
	public   int  size;		//!< ユーザ登録可能数
	public   int  userNum;		//!< 登録済ユーザ数
	public   UserData[] data;
	
	/**
	 * Replaces data with num new UserData objects and sets size; userNum stays as it was.
	 */
	public void setSize(int num){
		data = new UserData[num];
		size = num;
		for(int i=0;i<num;i++){
			data[i] = new UserData();
		}
	}
	
	public UserData getUserData(int idx){
		// An index at or above size returns null.
		if(idx >= size){
			return null;
		}
		return data[idx];
	}
};
