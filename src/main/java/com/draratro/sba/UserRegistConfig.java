/*
 * Registration settings nested in UserIdentConfig, such as the face-selection mode and the face
 * image side length.
 */
package com.draratro.sba;

//ユーザ登録設定パラメータ設定
public class UserRegistConfig
{
	public int minFrameNumForAutoReg;
	public int faceImagePixLen;
	public float regScoreThreshold;
	public int forgetTimeForAutoReg;
	public int regFaceSelectMode; // ユーザ登録時の顔選別モード
};
