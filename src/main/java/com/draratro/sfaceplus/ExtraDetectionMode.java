/*
 * Bit flags that turn on extra estimations. POSE (0x03) and every attribute flag also carry the
 * PARTS bit 0x01, so OR-ing any of them in also sets PARTS. BLUR (0x04) does not carry that bit,
 * and ALL sets all 32 bits.
 */
package com.draratro.sfaceplus;

public class ExtraDetectionMode {
    /** 全ての推定機能を無効化 */
    public static final int SFACE_EXTRA_DET_NONE = 0x00;
    /** 全ての推定機能を有効化 */
    public static final int SFACE_EXTRA_DET_ALL = 0xFFFFFFFF;
    /** パーツ情報 */
    public static final int SFACE_EXTRA_DET_PARTS = 0x01;
    /** 顔角度 */
    public static final int SFACE_EXTRA_DET_POSE = 0x03;
    /** ブレ推定 */
    public static final int SFACE_EXTRA_DET_BLUR = 0x04;

    /** 笑顔と怒り推定 共起属性 */
    public static final int SFACE_EXTRA_DET_EMOTION = 0x11;
    /** 性別推定 共起属性 */
    public static final int SFACE_EXTRA_DET_GENDER = 0x21;
    /** 年齢推定 共起属性 */
    public static final int SFACE_EXTRA_DET_AGE = 0x41;
    /** 人種推定 共起属性 */
    public static final int SFACE_EXTRA_DET_RACE = 0x0101;
    /** 顔状態推定(眼鏡検出と開眼推定) 共起属性 */
    public static final int SFACE_EXTRA_DET_FACIALSTATE = 0x81;
}
