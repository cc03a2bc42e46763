/*
 * Status codes for FaceParts.isPartsLocated: 0 means not yet run, -1 means failure, and 1 to 3
 * report which parts were found.
 */
package com.draratro.sfaceplus;

public class IsPartsLocated {

    /** パーツ位置推定が未実行 */
    public static final int SFACE_ISPL_NOTYET = 0;
    /** パーツ位置推定の失敗 */
    public static final int SFACE_ISPL_FAILED = -1;
    /** 目の推定に成功 */
    public static final int SFACE_ISPL_SUCCEEDED_EYE = 1;
    /** 鼻と口の推定に成功 */
    public static final int SFACE_ISPL_SUCCEEDED_ENM = 2;
    /** ASMパーツの推定に成功 */
    public static final int SFACE_ISPL_SUCCEEDED_AP = 3;
}
