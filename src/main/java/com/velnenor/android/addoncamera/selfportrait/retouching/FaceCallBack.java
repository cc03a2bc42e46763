package com.velnenor.android.addoncamera.selfportrait.retouching;

import com.velnenor.android.addoncamera.selfportrait.controller.FaceDetectUtil;

/**
 * Delivers one frame's data with its face detection result, a face index and landmarks.
 */
public interface FaceCallBack {
    void callBack(byte[] data, FaceDetectUtil.FaceDetectionResult faceDetectionResult, int faceIndex,
            int[] facesLandmarks);
}
