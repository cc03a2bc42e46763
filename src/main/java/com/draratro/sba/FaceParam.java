package com.draratro.sba;

//顔検出パラメータ（フルサーチ時はstepがデフォルトステップに、ローカルサーチ時はstep無視）
public class FaceParam
{
	public int dictionary;			//!< 辞書選択

	public double magBegin;				//!< 顔サーチを始めるマグ
	public double magEnd;					//!< 顔サーチを終えるマグ
	public double magStep;					//!< 顔サーチのマグステップ
	/**
	 * Nothing here enforces the 5.0-16.0 threshold range or the 1-16 step range.
	 */
	public double threshold;				//!< 各マグでの閾値 5.0 - 16.0

	public int step;				//!< 検出ステップ 1 - 16
	
	/**
	 * Each extraDetMode field counts as on for any non-zero value, not only 1.
	 */
	public int extraDetMode;		//!< 拡張機能の共通設定ビット（後方ビット：全ビットOFFにすると機能OFF, 任意のビットがONになってると機能ON）
	public int extraDetModeRace;	//!< 人種判定モード	0:人種判定OFF、非ゼロ:ON
	public int extraDetModeAge;	//!< 年齢判定モード	0:年齢判定OFF、非ゼロ:ON
	public int extraDetModeEmotion;	//!< 笑顔度判定モード	0:笑顔度判定OFF、非ゼロ:ON
	public int extraDetModeFacialState;	//!< サングラス、目の開閉閉判定モード	0:サングラス、目の開閉閉判定OFF、非ゼロ:ON
};
