/*
 * Simple spatial control: two restriction rectangles near the image bottom and a switch to enable
 * them. Both Area objects exist from construction, so the getters return live instances.
 */
package com.draratro.sba;

import com.draratro.sfaceplus.Area;

//空間制御（簡易）
public class FaceSpatialArea
{
	public Area  bottomArea      = new Area();			//!< 下部制限領域① 主に入力画像下部の歩行者、工場ライン流れ作業者等を避けるための制限矩形
	public Area  secondBottomArea= new Area();		//!< 下部制限領域② 主に入力画像下部の歩行者、工場ライン流れ作業者等を避けるための制限矩形
	public boolean enable;								//!< 空間制御 On:有効、Off:無効
	
	public Area getBottomArea(){
		return bottomArea;
	}
	
	public Area getSecondBottomArea(){
		return secondBottomArea;
	}
};
