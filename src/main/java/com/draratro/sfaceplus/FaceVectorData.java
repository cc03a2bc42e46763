/*
 * One face's feature vector bytes, with its angle, dimension and averaged-frame count. The
 * constructor creates angle; vector stays null until it is set.
 */
package com.draratro.sfaceplus;

/** 顔の特徴ベクトルデータ */
public class FaceVectorData {
	public AngleRadian angle;

    /** 特徴ベクトルを構成する配列（要素数はgetFaceVectorDim()で取得） */
	public byte[] vector;

    /** 特徴ベクトルの次元数 */
	public int vecDim;

    /** 特徴ベクトルの平均計算の対象となったフレーム数 */
	public int averageCount;

    public FaceVectorData() {
		angle = new AngleRadian();
    }

    public AngleRadian getAngle() {
        return angle;
    }

    public byte[] getVector() {
        return vector;
    }

    public void setVector(byte[] vector) {
        // Stores a copy, so later changes to the caller's array do not reach this object.
        this.vector = vector.clone();
    }
}
