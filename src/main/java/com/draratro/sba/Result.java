/*
 * Everything one analysis pass reports: face, moving-object and user-registration results plus the
 * audience-state flags. The nested results are created with the Result, so the getters return
 * non-null objects unless a public field is reassigned.
 */
package com.draratro.sba;

//解析結果		要素数はクラス数 + 1
public class Result
{
	public FaceResult faceResult = new FaceResult(); 						//!< 顔の検出結果
	public MovObjResult movObjResult = new MovObjResult(); 						//!< 動体検出の結果
	public UserRegistResult userRegistResult = new UserRegistResult(); 	//!< ユーザ登録の結果（ユーザ登録処理を行い、成功したユーザ情報のみ）

	public int audienceState;                  //!< 観客状態 SBA_AUDIENCE_STATE_NONE/SBA_AUDIENCE_STATE_MOVOBJ/SBA_AUDIENCE_STATE_FACE/SBA_AUDIENCE_STATE_CHILD_CLOSE
	
	public FaceResult getFaceResult(){
		return faceResult;
	}
	
	public MovObjResult getMovObjResult(){
		return movObjResult;
	}
	
	public UserRegistResult getUserRegistResult(){
		return userRegistResult;
	}
	
}
