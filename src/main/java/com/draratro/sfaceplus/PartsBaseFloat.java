/*
 * Holds one landmark's x, y and confidence, all 0 after construction.
 */
package com.draratro.sfaceplus;

public class PartsBaseFloat {
    /** 座標X */
    public float  x;
    /** 座標Y */
    public float  y;
    /** 推定信頼度スコア */
    public float  confidence;

    public PartsBaseFloat() {
    }
}
