package com.draratro.sfaceplus;

/**
 * 年齢推定結果の構造体です。<br>
 * The engine writes no field that a caller reads; the class only holds the place of the estimate.
 */
public class Age {
    public Age() {
    }
}
