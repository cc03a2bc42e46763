/*
 * Result for one detected face: flags for identification suitability, watching, part location and
 * child proximity, plus identification data, area info and the recognition feature vector. The
 * nested objects are created per instance, so each FaceResult slot owns its own.
 */
package com.draratro.sba;

import com.draratro.sfaceplus.AreaInfo;
import com.draratro.sfaceplus.FaceVectorData;

//顔の結果	要素数は最大顔数
public class FaceData
{
	public boolean			isGoodIdentCond;	//!< 一定顔サイズ以上か、顔向き条件を満たしているか
	public boolean			isWatching;			//!< 一定時間以上継続して見ているか
	public boolean			isPartsLocatedOnce;		//!< 一度でもパーツ情報が取得出来ているか
	public boolean			isClose;			//!< 子供近接判定
	public IdentData		identData = new IdentData();
	public AreaInfo		areaInfo = new AreaInfo();
	public FaceVectorData	faceVec = new FaceVectorData();		//!< 認識用特徴ベクトル
	
	public IdentData getIdentData(){
		return identData;
	}
	
	public AreaInfo getAreaInfo(){
		return areaInfo;
	}
	
	public FaceVectorData getFaceVec(){
		return faceVec;
	}
};
