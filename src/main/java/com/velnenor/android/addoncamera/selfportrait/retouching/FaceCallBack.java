package com.velnenor.android.addoncamera.selfportrait.retouching;

import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil;

/**
 * Delivers one frame's data with its face detection result, the style id and the face indexes.
 */
public interface FaceCallBack {
    void callBack(byte[] data, FaceDetectUtil.FaceDetectionResult faceDetectionResult, int styleId,
            int[] faceIndexes);
}
