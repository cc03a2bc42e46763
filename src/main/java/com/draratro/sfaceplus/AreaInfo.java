/*
 * Describes one detected face: its id, box position and size, and detection and blur scores. It
 * also holds nested angle, landmark and attribute objects, which the constructor creates so that
 * none starts null. The getters return these nested objects themselves, so writing through a
 * returned object changes this AreaInfo. The landmark getters read from whatever FaceParts is in
 * parts at the moment of the call.
 */
package com.draratro.sfaceplus;

/**
 * 顔領域情報構造体です。
 */
public class AreaInfo {
    /**
     * 領域ID<br>
     * <p>
     *     検出した全ての顔に対してユニークです。追跡機能を実行することによってフレーム間で同一の顔に関しては
     *     毎フレームでID番号が固定化されます。
     */
    public int      id;

    /** 座標X */
    public float    x;
    /** 座標Y */
    public float    y;
    /** 幅 */
    public float    width;
    /** 高さ */
    public float    height;

    /** 検出除法スコア */
    public float    detectionscore;
    /** ブレスコア（共起属性推定がONの場合に取得可能） */
    public float    blurscore;

    /**
     * These fields are public and can be replaced. The getters below read the current object, so
     * if parts is set to null, getReye and the other landmark getters throw.
     */
    public AngleRadian angle;
    public FaceParts   parts;
    public AttributeScores  attributescore;

    /**
     * コンストラクタ<br>
     * AngleRadian、FacePartsとAttributeScoresの初期化を行います。
     */
    public AreaInfo() {
        angle = new AngleRadian();
        parts = new FaceParts();
        attributescore = new AttributeScores();
    }

    /** 顔角度(顔の向き) */
    public AngleRadian getAngle() {
        return angle;
    }
    /** 顔パーツ */
    public FaceParts getParts() {
        return parts;
    }
    /** 共起属性スコア */
    public AttributeScores getAttribute() {
        return attributescore;
    }
    /** 右目座標(画像座標系) */
    public PartsBaseFloat getReye() {
        return parts.reye;
    }
    /** 左目座標(画像座標系) */
    public PartsBaseFloat getLeye() {
        return parts.leye;
    }
    /** 鼻 座標(画像座標系) */
    public PartsBaseFloat getNose() {
        return parts.nose;
    }
    /** 口 座標(画像座標系) */
    public PartsBaseFloat getCmouth() {
        return parts.cmouth;
    }
    /** 右口端座標(画像座標系) */
    public PartsBaseFloat getRlip() {
        return parts.rlip;
    }
    /** 左口端座標(画像座標系) */
    public PartsBaseFloat getLlip() {
        return parts.llip;
    }
    /** 年齢に関する推定データ 共起属性 */
    public Age getAttributeAge() {
        return attributescore.age;
    }
}
