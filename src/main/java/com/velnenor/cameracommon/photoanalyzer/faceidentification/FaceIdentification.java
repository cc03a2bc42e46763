package com.velnenor.cameracommon.photoanalyzer.faceidentification;

/**
 * Face identification: which known person a detected face is.
 */
public class FaceIdentification {

    /**
     * The identification of one face. No identification is made yet, so results are never
     * produced.
     */
    public static class FaceIdentificationResult {
    }
}
