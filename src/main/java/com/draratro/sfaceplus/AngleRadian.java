package com.draratro.sfaceplus;

/**
 * 顔の向きをラジアンで表す構造体です。<br>
 */
public class AngleRadian {
    /** ロール角 */
    public float  roll;
    /** ピッチ角 */
    public float  pitch;
    /** ヨー角 */
    public float  yaw;

    /**
     * Leaves every angle at 0.0f (facing the camera) until something fills them.
     */
    public AngleRadian() {
    }
}
