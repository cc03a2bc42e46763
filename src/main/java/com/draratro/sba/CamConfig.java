package com.draratro.sba;

//カメラ配置パラメータ設定	Configのサブ構造体
public class CamConfig
{
  /**
   * Package-private with no accessors, so code outside this package cannot set these directly.
   */
  float viewAngleH;					//!< 水平視野角[度]
  float viewAngleV;					//!< 垂直視野角[度]
  float pitchAngle;					//!< ピッチ角設置角度[度]
};
