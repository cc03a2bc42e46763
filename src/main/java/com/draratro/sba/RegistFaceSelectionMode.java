/*
 * Codes for how a face is picked at registration: no selection, the largest rectangle, or the one
 * closest to the screen center.
 */
package com.draratro.sba;

// ユーザ登録時の顔選別モード
public class RegistFaceSelectionMode
{
	public  static final int SBA_REG_FACE_SELECT_MODE_NONE =	0x0000; //!< ユーザ登録に特別な選別を行わない
	public  static final int SBA_REG_FACE_SELECT_MODE_MAXSIZE =	0x0001; //!< 顔矩形最大のもの
	public  static final int SBA_REG_FACE_SELECT_MODE_CENTER =	0x0002; //!< 画面中心に近いもの
};
