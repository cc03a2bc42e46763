package com.draratro.sfaceplus;

/** 追跡機能の検出モード 0(追跡なし)～2(人物ごとの追跡)  */
public class StabilizeMethod {
    /** なし */
    public static final int SFACE_STABILIZE_NONE = 0;
    /** 全結果をマージ */
    public static final int SFACE_STABILIZE_MERGE_RESULT = 1;
    /** 人物ごとに検出結果をマージ */
    public static final int SFACE_STABILIZE_LOCAL_SEARCH_MERGE = 2;
    /** 現バージョンにて指定した場合の動作は未定義 */
    public static final int SFACE_STABILIZE_MAX  =  3;    
}
