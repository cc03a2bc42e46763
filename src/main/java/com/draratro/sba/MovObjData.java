/*
 * One moving-object block: its bounding box, label, area share and whether it passed the
 * threshold.
 */
package com.draratro.sba;

// 動体検出1ブロック要素 要素数は動体ブロック数
public class MovObjData
{
	public float x;
	public float y;
	public float width;
	public float height;
	public int   label;
	public float area;			//!< ブロックの面積 0-100%
	public boolean   isOverThresh;		//!< 動体ありと判定されたブロックかどうか
};
