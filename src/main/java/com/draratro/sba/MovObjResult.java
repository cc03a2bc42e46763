/*
 * Moving-object results for one frame: the block list, a label buffer, area statistics and the
 * frame number.
 */
package com.draratro.sba;

// 動体　結果　
public class MovObjResult
{
	public MovObjData[] data = null;		//!< 動体検出1ブロック情報
	public short[] labelBuff = null;		//!< ラベリング済みのデータ  0の時は、未動体 0以外はlabel値
	
	public int maxAreaSize;			//!< 最大ブロック面積 0-100%
	public int maxAreaLabel;			//!< 最大面積のブロックラベリング番号
	public int sumAreaSize;			//!< 検出された全ブロックの面積の和 0-100%

	public int isOverAreaThresh;	//!< 動体検出の閾値以上に動体を捉えたかどうか
	
	public int frameId;				//!< フレーム枝番
	
	/**
	 * Allocates only labelBuff and leaves data untouched; a size of 0 or below sets labelBuff to
	 * null.
	 */
	public void setDataSize(int size){
		if(size > 0){
			labelBuff = new short[size];
		}else{
			labelBuff = null;
		}
	}
	
	/**
	 * idx must fall inside the buffer that setDataSize allocated.
	 */
	public void setLabel(int idx,short val){
		labelBuff[idx] = val;
		
	}
	
	
}
