/*
 * Moving-object detection settings held by Config. The fields are package-private, so outside code
 * reaches only regionH and threshDiff, through the indexed accessors.
 */
package com.draratro.sba;

// 動体検出設定		Configのサブ構造体
public class MovObjConfig
{
	int size;					//!< SBA内部パラメータ
	int width;					//!< SBA内部パラメータ
	int height;             	//!< SBA内部パラメータ
	int initDuration;			//!< 参照用画像平均化枚数
	/**
	 * Two entries, at indices 0 and 1; any other index throws ArrayIndexOutOfBoundsException.
	 */
	float[] regionH = new float[2];           	//!< 画面上下の動体マスク領域[%]
	float threshArea;           //!< 動体領域の面積の閾値[%]
	float threshAreaAE;	        //!< 動体信号発出の為の連続閾値以上領域の閾値[%]
	float movObjWeight;         //!< 動体画像重み(ブレンド率)
	float backgroundWeight;     //!< 背景画像重み(ブレンド率)
	int detectMode;				//!< 検出モード
	/**
	 * Three signed bytes at indices 0 to 2, each ranging from -128 to 127.
	 */
	byte[] threshDiff = new byte[3];          //!< 低閾値,中閾値,超閾値
	
	public void setRegionH(int n,float val){
		regionH[n] = val;
	}
	
	public void setThreshDiff(int n,byte val){
		threshDiff[n] = val;
	}
	
	public float getRegionH(int n){
		return regionH[n];
	}
	
	public byte getThreshDiff(int n){
		return threshDiff[n];
	}
};
