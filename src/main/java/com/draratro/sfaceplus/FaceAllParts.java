package com.draratro.sfaceplus;

/**
 * 全パーツ座標の構造体です。<br>
 * One point per AllPartsType ID; IDs are sparse, so the table has EndOfAllPartsTypeID slots.
 */
public class FaceAllParts {
    /** パーツ座標 (AllPartsType のIDで参照) */
    public PartsBaseFloat[] parts;

    public FaceAllParts() {
        parts = new PartsBaseFloat[AllPartsType.EndOfAllPartsTypeID];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new PartsBaseFloat();
        }
    }
}
