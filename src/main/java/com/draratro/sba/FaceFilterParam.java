/*
 * Conditions applied to faces after detection: float limits for score, size, angle, position and
 * parts, double limits for attributes, and an enable switch.
 */
package com.draratro.sba;

//顔抽出後の抽出条件制限
public class FaceFilterParam
{
	public float score;		//!< 顔スコア実数
	public float size;			//!< 顔サイズピクセル
	public float ang;			//!< 顔向き矩形角度
	public float pos;           //!< 顔位置

	public float parts;         //!< PARTS_INF その他各種条件
	
	public double eyeopen;
	public double glasses;
	public double age;
	public double gender;
	public double smile;
	public double ethnic;
	
	public boolean enable;
};
