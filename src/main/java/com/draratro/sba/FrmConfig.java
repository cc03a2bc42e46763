package com.draratro.sba;

//フレーム画像共通設定	Configのサブ構造体
public class FrmConfig
{
	public int width;				//!< フレーム画像の横幅[pix]
	public int height;				//!< フレーム画像の縦幅[pix]
	public int size;				//!< フレーム画像のハードウェア固有数
	
	/**
	 * type starts null, and GRAY is the only format the enum offers.
	 */
	public ImageType type;			//!< フレーム画像の形式 {GRAY：グレー}
	
	enum ImageType {
        GRAY
    };
	
}
