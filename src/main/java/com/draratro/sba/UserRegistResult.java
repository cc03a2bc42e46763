/*
 * Users registered during one analysis pass.
 */
package com.draratro.sba;

// ユーザ登録結果
public class UserRegistResult
{
	public UserData[] pRegUserData = null;	//!< 登録した場合のユーザ情報　不要ならNULL(内部に持った自動登録処理の場合でもNULL)
	public int regNum;		//!< 登録ユーザ数

	/**
	 * Package-private constructor, so only classes in this package, such as Result, create
	 * instances.
	 */
	UserRegistResult(){
	}
	
	public void setRegDataSize(int size){
		if(size > 0){
			pRegUserData = new UserData[size];
			for(int i=0;i<size;i++){
				pRegUserData[i] = new UserData();
			}
		}else{
			pRegUserData = null;
		}
	}
	
	public UserData getRegUserData(int idx){
		return pRegUserData[idx];
	}
	
	/**
	 * Stores only when idx is below regNum, so regNum must be set first; other indices are
	 * silently ignored.
	 */
	public void setRegUserData(int idx,UserData data){
		if(idx < regNum){
			pRegUserData[idx] = data;
		}
	}
	
	public int getRegUserNum(){
		// Counts the array length rather than regNum; a null array gives 0.
		return (pRegUserData == null) ? 0 : pRegUserData.length;
	}
};
