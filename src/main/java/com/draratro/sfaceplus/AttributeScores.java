package com.draratro.sfaceplus;

/**
 * 共起属性の推定結果をまとめた構造体です。<br>
 */
public class AttributeScores {
    /** 年齢 */
    public Age	    age;
    /** 性別 */
    public double   gender;
    /** 人種傾向 白人 */
    public double   caucasoid;
    /** 人種傾向 黄色人 */
    public double   mongoloid;
    /** 人種傾向 黒人 */
    public double   negroid;
    /** 眼鏡 */
    public double   glasses;
    /** 笑顔 */
    public double   smile;
    /** 怒り */
    public double   angry;
    /** 大人傾向 */
    public double   adult;
    /** 子供傾向 */
    public double   baby;
    /** 老人傾向 */
    public double   elder;
    /** 左目開眼スコア */
    public double   leyeopen;
    /** 右目開眼スコア */
    public double   reyeopen;

    /**
     * Only age needs allocating. The double scores start at 0.0 and stay there for any estimate
     * that is not filled in.
     */
    public AttributeScores() {
        age = new Age();
    }
}
