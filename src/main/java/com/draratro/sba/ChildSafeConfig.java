package com.draratro.sba;

//子供安全関連パラメータ設定	Configのサブ構造体
public class ChildSafeConfig
{
	/**
	 * Package-private with no accessors, so code outside this package cannot set these directly.
	 */
	float faceWidthIn;			//!< 乳幼児前処理の顔幅IN  [pix]
	float faceWidthOut; 		//!< 乳幼児前処理の顔幅OUT [pix]
	
	float upperBabyScore;		//!< 乳幼児スコア上限
	float lowerBabyScore;		//!< 乳幼児スコア下限
	
	float upperAdultScore;		//!< 大人スコア上限
	float lowerAdultScore;		//!< 大人スコア下限
};
