/*
 * Groups six landmark points with a status code that records whether part location has run and
 * what it found.
 */
package com.draratro.sfaceplus;

public class FaceParts {
    /** パーツ座標推定に成功しているかのステートです。 */
    public int    isPartsLocated;

    /** 右目中央座標 */
    public PartsBaseFloat reye;
    /** 左目中央座標 */
    public PartsBaseFloat leye;
    /** 鼻中央座標 */
    public PartsBaseFloat nose;
    /** 口中央座標 */
    public PartsBaseFloat cmouth;
    /** 右口端座標 */
    public PartsBaseFloat rlip;
    /** 左口端座標 */
    public PartsBaseFloat llip;


    /**
     * Starts with status SFACE_ISPL_NOTYET (0) and six distinct points with all values 0, so the
     * coordinates can be read before any estimation without a null check.
     */
    public FaceParts() {
        isPartsLocated = IsPartsLocated.SFACE_ISPL_NOTYET;
        reye = new PartsBaseFloat();
        leye = new PartsBaseFloat();
        nose = new PartsBaseFloat();
        cmouth = new PartsBaseFloat();
        rlip = new PartsBaseFloat();
        llip = new PartsBaseFloat();
    }

}
