/*
 * Holds a list of face feature vectors. setSize replaces the list with numVecs new, empty
 * FaceVectorData objects.
 */
package com.draratro.sfaceplus;

public class FaceVectorArray {
    public FaceVectorData[] data = null;

    public void setSize( int numVecs ) {
        data = new FaceVectorData[numVecs];
        for ( int i = 0 ; i < numVecs ; i++ ) {
            data[i] = new FaceVectorData();
        }
    }

    /**
     * Returns 0 while data is still null; getData, by contrast, throws in that state.
     */
    public int getSize() {
        return data == null ? 0 : data.length;
    }

    public FaceVectorData getData( int idx ) {
        return data[idx];
    }
}
