/*
 * Face-angle ranges for the watching decision: one range treated as watching and one treated as
 * not watching, each a live AngleRadian.
 */
package com.draratro.sba;

import com.draratro.sfaceplus.AngleRadian;

//顔向き参照用パラメータ設定
public class WatchParam
{
	public AngleRadian faceAngleIn = new AngleRadian();			//!< 見ていると判断する角度範囲
	public AngleRadian faceAngleOut = new AngleRadian();			//!< 見ていないと判断する角度範囲
	
	public AngleRadian getFaceAngleIn(){
		return faceAngleIn;
	}
	
	public AngleRadian getFaceAngleOut(){
		return faceAngleOut;
	}
};
