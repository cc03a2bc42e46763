/*
 * Gathers all analysis settings into one object, which JSBehaviorAnalyzer.getConfig and setConfig
 * pass to native code in a single call. Every sub-configuration is created along with the Config,
 * so the getters return non-null objects unless a public field is reassigned.
 */
package com.draratro.sba;

//解析設定	要素数はクラス数 + 1
public class Config 
{
	public FrmConfig frmConf = new FrmConfig();				//!< フレーム画像共通設定
	public CamConfig camConf = new CamConfig();				//!< カメラ配置設定
	public FaceConfig faceConf = new FaceConfig();			//!< 顔検出モード設定
	public UserIdentConfig userIdentConf  = new UserIdentConfig();		//!< ユーザ認識共通設定
	public MovObjConfig movConf  = new MovObjConfig();				//!< 動体検出設定
	public ChildSafeConfig childConf  = new ChildSafeConfig();			//!< 子供安全関連設定
	public HistEqConfig histeqConf  = new HistEqConfig();			//!< ヒストグラム平坦化設定
	public DummyWait dummyWait  = new DummyWait();				//!< ダミーWAIT
	public boolean  useImgBuf;									//!< 他モジュール用画像バッファの使用の有無
	public boolean  procEveryFrame;							//!< 全フレームなのか間引きなのか
	
	/**
	 * Getters return the same nested instances, not copies, so edits made through them change this
	 * Config directly.
	 */
	public FrmConfig getFrmConfig(){
		return frmConf;
	}
	
	public CamConfig getCamConfig(){
		return camConf;
	}
	
	public FaceConfig getFaceConfig(){
		return faceConf;
	}

	public UserIdentConfig getUserIdentConfig(){
		return userIdentConf;
	}
	
	public MovObjConfig getMovObjConfig(){
		return movConf;
	}
	
	public ChildSafeConfig getChildSafeConfig(){
		return childConf;
	}
	
	public HistEqConfig getHistEqConfig(){
		return histeqConf;
	}
	
	public DummyWait getDummyWait(){
		return dummyWait;
	}
};
