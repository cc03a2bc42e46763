/*
 * Groups face-detection settings: separate FaceParam sets for full and local search, face-angle
 * thresholds for watching, two spatial restriction schemes, a post-detection filter, and scalar
 * timing and search-range controls. The nested objects are created with the FaceConfig, so each
 * getter returns a live instance that callers edit in place before the enclosing Config is
 * applied.
 */
package com.draratro.sba;

//顔検出モード設定	Configのサブ構造体
public class FaceConfig
{
	public FaceParam				fullSearchParam = new FaceParam();			//!< フルサーチ時の顔検出パラメータ
	public FaceParam				localSearchParam = new FaceParam();		//!< ローカルサーチ時の顔検出パラメータ
	
	public WatchParam 				watchJudgeParam = new WatchParam();		//!< 顔向き閾値設定
	public FaceSpatialArea			spatialArea = new FaceSpatialArea();		//!< 空間制御（簡易）による顔位置制限（表示上制約）
	public FaceSpatialArea2		spatialArea2 = new FaceSpatialArea2();	//!< 空間制御による顔位置制限（認識上制約）
	
	public FaceFilterParam			filtParam = new FaceFilterParam();			//!< 顔抽出条件制限のための設定パラメータ
	
	public int						stabilizeMethod;					//!< 顔安定化処理の手法設定
	public boolean					identEnable;							//!< 顔識別処理の個別ON/OFF
	public int						identSleepTime;						//!< 顔識別の動作周期[msec]
	public boolean					ifKeepFullSearch;					//!< フルサーチ継続ON/OFF
	
	public int						fullSearchInterval;				//!< フルサーチ実行間隔[N msecにローカルを一回フルに]
	public float					localSearchRange;				//!< ローカルサーチ範囲（トラキング矩形に対する倍率）
	public float					localMagRange;					//!< ローカルサーチ用マグレンジ（フルサーチ時の最大顔幅に対する倍率）
	public int						localSearchDelay;				//!< フレーム落ち時の追従強度の安定性向上のため 0:影響無し、n>0:n倍のローカルサーチ範囲で処理を実行
	public boolean					ifKeepLocalSearch;				//!< ローカルサーチの継続処理ON/OFF , TRUE:ローカルサーチを毎フレーム継続する
	public boolean					ifInterlacedStart;				//!< インタレース対策用 TRUE: 奇数フレーム処理、FALSE：偶数フレーム処理
	public int						reverseScanType;					//!< 赤目対策用 フルサーチモード時の顔スキャン順番 0 :正方向、1:負方向
	
	/**
	 * Full-search and local-search parameters are separate objects, so changing one leaves the
	 * other unchanged.
	 */
	public FaceParam getFullSearchParam(){
		return fullSearchParam;
	}
	
	public FaceParam getLocalSearchParam(){
		return localSearchParam;
	}
	
	public WatchParam getWatchJudgeParam(){
		return watchJudgeParam;
	}
	
	public FaceFilterParam getFiltParam(){
		return filtParam;
	}
	
	public FaceSpatialArea getSpatialArea(){
		return spatialArea;
	}
	
	public FaceSpatialArea2 getSpatialArea2(){
		return spatialArea2;
	}
};
