/*
 * User identification settings in Config, with the registration settings nested as a
 * UserRegistConfig created along with it.
 */
package com.draratro.sba;

//ユーザ認識共通設定	Configのサブ構造体
public class UserIdentConfig
{
	public boolean isEnable;							//ユーザ識別処理のON/OFF
	public int maxNumOfIdentHist;				//識別リクエスト時の結果履歴数
	public float identScoreThreshold;					//基準類似度、これ以上のスコアがあった場合にユーザのIDを返却
	public int identifyDicMode;							//人種別等の辞書コード
	public int maxNumOfRegUsers;						//ユーザの登録上限数
	
	public UserRegistConfig userRegistConfig = new UserRegistConfig();
	
	public UserRegistConfig getUserRegistConfig(){
		return userRegistConfig;
	}
	
};
