/*
 * Holds the AreaInfo array that is handed to the native detection calls. Call setArraySize before
 * getElement or getArraySize: data starts null, and both methods read it directly.
 */
package com.draratro.sfaceplus;

/**
 * 顔領域情報構造体の配列表現クラスです。<br>
 * このクラスを用いることでJNIに対して顔領域情報構造体を渡すことが出来ます。
 */
public class FaceAreaArray {
    public AreaInfo[] data;

    /**
     * 配列の確保を行います。
     * 呼び出すたびに新しい配列で置き換えます。
     * @param aSize 配列数です。
     */
    public void setArraySize (int aSize)
    {
        // Each call drops the previous array and its results. Every slot gets its own AreaInfo
        // with new angle, part points, attribute scores and age objects, so no two faces share a
        // nested object.
        data = new AreaInfo[aSize];
        for ( int index = 0 ; index < aSize ; index++) {
            data[index] = new AreaInfo();
            data[index].angle = new AngleRadian();
            data[index].parts = new FaceParts();
            data[index].parts.reye = new PartsBaseFloat();
            data[index].parts.leye = new PartsBaseFloat();
            data[index].parts.rlip = new PartsBaseFloat();
            data[index].parts.llip = new PartsBaseFloat();
            data[index].parts.nose = new PartsBaseFloat();
            data[index].parts.cmouth = new PartsBaseFloat();
            data[index].attributescore = new AttributeScores();
            data[index].attributescore.age = new Age();
        }
    }

    /**
     * 指定したインデックスに存在する配列要素を取得します。
     * @param aIndex 配列のインデックス値です。
     * @return 指定したインデックスに存在する配列要素です。
     */
    public AreaInfo getElement (int aIndex) { return data[aIndex]; }
    /**
     * 配列数を返します。
     * @return 配列数です。
     */
    public int getArraySize () { return data.length; }

}
