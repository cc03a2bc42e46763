/*
 * Faces found in one frame, with its frame number and whether it was a full-search frame.
 */
package com.draratro.sba;

//顔の結果
public class FaceResult
{
	public FaceData[] data = null;			//!< 顔検出の結果(要素数は num)
	public int frameId;				//!< フレーム枝番
	public int num;					//!< 顔数
	public boolean isFullSearchFrame;	//!< フルサーチを行ったフレームかどうか
	
	/**
	 * Replaces data with size new FaceData objects; a size of 0 or below leaves data null.
	 */
	public void setDataSize(int size){
		if(size > 0){
			data = new FaceData[size];
			for(int i=0;i<size;i++){
				data[i] = new FaceData();
			}
		}else{
			data = null;
		}
	}
	
	public FaceData getFaceData(int idx){
		return data[idx];
	}
	
	public int getFaceNum(){
		// Counts the array length, not num, and a null array gives 0.
		return (data == null) ? 0 : data.length;
	}
};
