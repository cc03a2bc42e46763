/*
 * One user slot: registration state and ID, face image bytes with their side length and stride,
 * registration time and face size, track ID, last identification time, and the registered feature
 * vector.
 */
package com.draratro.sba;

import com.draratro.sfaceplus.FaceVectorData;

// UserList用要素情報 要素数はメモリ上限に応じて設定されたユーザ数
public class UserData
{
	public int regState;							//!< ユーザ登録済かどうか　0:未登録、1：登録済 
	public int userID;								//!< ユーザ登録済の場合の登録ユーザID
	public byte[] pFaceImage = null;				//!< 顔画像
	public int faceImagePixLen;					//!< 顔画像の1辺のピクセル数（解像度160の場合は80等）
	public int faceImageRowStride;					//!< 顔画像のIntの単位でのストライド(行オフセット)（解像度160の場合は80等と一緒）
	public long regSystemtime;		//!< 登録時のUNIX時間ms
	public float regFaceWidth;						//!< 登録時矩形サイズ
	public float regFaceHeight;
	public int regFaceTrkID;						//!< 登録時トラックID
	public long lastIdentified;	//!< 最後に識別認識した時間
	public FaceVectorData faceVectorData = new FaceVectorData(); //!< 登録用特徴ベクトル
	
	/**
	 * A size of 0 or below sets pFaceImage to null.
	 */
	public void setFaceImageSize(int size){
		if(size > 0){
			pFaceImage = new byte[size];
		}else{
			pFaceImage = null;
		}
	}
	
	public FaceVectorData getFaceVectorData(){
		return faceVectorData;
	}
	
	/**
	 * Copies into the existing buffer, so setFaceImageSize must first allocate at least img.length
	 * bytes; null or empty input drops the buffer instead.
	 */
	public void setFaceImage(byte[] img){
		if(img != null && img.length > 0){
			System.arraycopy(img, 0, pFaceImage, 0, img.length);
		}else{
			pFaceImage = null;
		}
	}
	
	
	/**
	 * Returns the internal array itself, so changes to it write through to this object.
	 */
	public byte[] getFaceImage(){
		return pFaceImage;
	}
};
