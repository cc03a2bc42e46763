package com.draratro.sfaceplus;

/**
 *  エンジンの初期化時に設定可能なパラメータをまとめた構造体です。<br>
 */
public class EngineConfig {
    /** 顔検出機能のモード */
    public int    detectionDicMode;
    /** 顔特徴量の抽出機能のモード */
    public int    identifyDicMode;

    /** 顔検出の精度、処理時間に影響 5.0 未満のモードもあるが推奨しない 値が大きいほど精度が高い */
    public float  threshold;
    /** 0(画面辺)~8(画面中央) 大きいほど辺および画面外の顔を検出  */
    public int    fringeWidth;
    /**
     * A new EngineConfig has every field at zero or false. Filling it with getEngineConfig before
     * changing fields keeps setEngineConfig from sending those zeros. extraDetModeFacialState
     * takes ExtraDetectionModeFacialState bits.
     */
    public int    reverseScanType;

    /** X軸方向の検出密度 1~32 密度を上げると処理時間が指数的に上昇  */
    public int    scanStepX;
    /** Y軸方向の検出密度 1~32 密度を上げると処理時間が指数的に上昇  */
    public int    scanStepY;
    /** 追跡機能の検出モード 0(追跡なし)～2(人物ごとの追跡)  */
    public int    stabilizeMethod;
    public int    rcSize;

    public float  partScanRange;
    /** パーツ探索範囲の矩形拡大率 1.3f～2.0fで指定 1.0f以上で有効  */
    public float  partMagRange;
    /** prefilter 0(なし) 以下未実装  */
    public int    preFilterType;
    /** インターレーススキャンを有効にします。縞状のノイズを除去しますが、検出精度が低下します  */
    public boolean  ifInterlacedStart;
    /** 推定機能のモード  */
    public int    extraDetMode;

    /** 顔状態推定のモード(ExtraDetectionModeFacialState)  */
    public int    extraDetModeFacialState;
    /** 顔の付加情報(MV15S2R2KA26)  */
    public int    extraDetModeEmotion;
    /** 顔の付加情報(MV15S2R2KA26)  */
    public int    extraDetModeAge;
    /** 顔の付加情報(MV15S2R2KA26)  */
    public int    extraDetModeRace;


}
