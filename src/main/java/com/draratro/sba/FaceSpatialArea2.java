package com.draratro.sba;

import com.draratro.sfaceplus.AreaArray;

//空間制御：認識特化モード
public class FaceSpatialArea2
{
	public boolean enable;													//!< (レイヤ切替) false:固定, true:動的
	/**
	 * 1 means every frame, and the value must not exceed numOfSequence; nothing here checks it.
	 */
	public int lowFreqLayerSearchInterval;					//!< 低周波レイヤのフルサーチ周期(1で毎フレーム, numOfSequenceの値以下の値とする)
	public int lowFreqLayerBegin;									//!< 低周波レイヤのマグ範囲(Begin)
	public int lowFreqLayerEnd;										//!< 低周波レイヤのマグ範囲(End)

	public float minFaceWidth;											//!< (シーケンス動的切替) この値以上の顔が検出されれば動的に切り替え、lowFreqLayerSearchIntervalでフルサーチ

	public int numOfSequence;											//!< シーケンス数
	public int numOfAreaArray;											//!< 空間区分数
		
	/**
	 * pSequence and pAreaArray start null; their lengths should match numOfSequence and
	 * numOfAreaArray.
	 */
	public int[] pSequence = null;									//!< シーケンスは見たい空間の配列orderが記述 (4フレーム ： { 0, 1, 2, 3 } ,  pSequence長 = 4 , numOfSequence = 4)
		
	public AreaArray[] pAreaArray = null;					//!< 空間区分（4分割) のAreaArray配列, 検索対象Area(検索候補となるForestを持つArea)を順番に並べ、マグ範囲、マグ幅、閾値を記述、pAreaArray長 = 4, numOfAreaArray = 4
	/**
	 * Starts null; unlike the other object fields, it is not created here.
	 */
	public DynAreaCtrlMode dynAreaCtrlMode;		//!< (領域制御) (顔サイズが最大の顔の位置を基準に) 領域制御を行う;
};
