/*
 * Int constants that pick facial landmarks by index: eye corners and pupils, nose center, lip
 * corners and mouth center. EndOfAllPartsTypeID, 62, is above every listed value.
 */
package com.draratro.sfaceplus;

/**
 * The values are sparse: the right eye corners are 15 and 19. Not every number below 62 has a name
 * here.
 */
public class AllPartsType
{
    /** 右目外側端 */
    public static final int AllPartsRightEyeOuterCorner = 15;
    /** 右目内側端 */
    public static final int AllPartsRightEyeInnerCorner = 19;
    /** 左目内側端 */
    public static final int AllPartsLeftEyeInnerCorner = 27;
    /** 左目外側端 */
    public static final int AllPartsLeftEyeOuterCorner = 31;
    /** 鼻中央 */
    public static final int AllPartsNoseCenter = 37;
    /** 口右端 */
    public static final int AllPartsRightLipCorner = 45;
    /** 口左端 */
    public static final int AllPartsLeftLipCorner = 49;
    /** 右目瞳孔 */
    public static final int AllPartsRightEyeCenter = 59;
    /** 左目瞳孔 */
    public static final int AllPartsLeftEyeCenter = 60;
    /** 口中央 */
    public static final int AllPartsMouthCenter = 61;

    /** 最後尾 */
    public static final int EndOfAllPartsTypeID = 62;
}
