package com.velnenor.android.addoncamera.selfportrait.controller;

import android.graphics.Rect;
import android.hardware.Camera;

import com.velnenor.android.addoncamera.selfportrait.view.TaggedRectangle;
import com.velnenor.cameracommon.photoanalyzer.faceidentification.FaceIdentification.FaceIdentificationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Face detection results and the face list the focus rectangles are drawn from.
 */
public class FaceDetectUtil {
    @SuppressWarnings("unused")
    private static final String TAG = FaceDetectUtil.class.getSimpleName();

    /**
     * The faces found in one preview frame.
     */
    public static class FaceDetectionResult {
        /**
         * The faces in detection order; empty when there are none.
         */
        public List<ExtFace> extFaceList = new ArrayList<ExtFace>();

        /**
         * Index in extFaceList of the face the camera has selected.
         */
        public int indexOfSelectedFace;

        /**
         * One face. face.id is the face index (0, 1, ...), and face.rect is in face space until
         * the preview retoucher converts it to view coordinates.
         */
        public static class ExtFace {
            public Camera.Face face = new Camera.Face();
        }
    }

    /**
     * The faces to show, in priority order: the face the user touched first.
     */
    public static class FaceInformationList {
        private final List<NamedFace> mNamedFaceList = new ArrayList<NamedFace>();
        private boolean mUseSmileGauge = false;

        public void setUseSmileGauge(boolean useSmileGauge) {
            mUseSmileGauge = useSmileGauge;
        }

        public boolean isUseSmileGauge() {
            return mUseSmileGauge;
        }

        public List<NamedFace> getNamedFaceList() {
            return mNamedFaceList;
        }

        public NamedFace getNamedFace(int index) {
            return mNamedFaceList.get(index);
        }

        /**
         * @return the face with this uuid, or null.
         */
        public NamedFace getNamedFaceByUuid(String uuid) {
            for (NamedFace namedFace : mNamedFaceList) {
                if (namedFace.mUuid.equals(uuid)) {
                    return namedFace;
                }
            }
            return null;
        }

        /**
         * One face to show.
         */
        public static class NamedFace {
            /** The face id as a string; it keys the face's rectangle. */
            public String mUuid;
            /** The face in view coordinates. */
            public Rect mFacePosition;
            public int mSmileScore;
        }
    }

    /**
     * Build the list of faces to show from a detection result. The face whose uuid is
     * userTouchFaceUuid comes first, the others follow in detection order.
     *
     * @param identifyResult face identification results; they carry nothing this list uses, and
     *            may be null.
     * @param detectionResult the detection result, its face rects in view coordinates.
     * @param previewRect the preview size.
     * @param userTouchFaceUuid the uuid of the face the user touched, or null.
     * @return the list, or null when there is no detection result.
     */
    public static FaceInformationList getFaceInformationList(
            List<FaceIdentificationResult> identifyResult, FaceDetectionResult detectionResult,
            Rect previewRect, String userTouchFaceUuid) {
        if (detectionResult == null) {
            return null;
        }
        FaceInformationList list = new FaceInformationList();
        for (FaceDetectionResult.ExtFace extFace : detectionResult.extFaceList) {
            FaceInformationList.NamedFace namedFace = new FaceInformationList.NamedFace();
            namedFace.mUuid = String.valueOf(extFace.face.id);
            namedFace.mFacePosition = new Rect(extFace.face.rect);
            if (namedFace.mUuid.equals(userTouchFaceUuid)) {
                list.mNamedFaceList.add(0, namedFace);
            } else {
                list.mNamedFaceList.add(namedFace);
            }
        }
        return list;
    }

    /**
     * Take a rectangle of the pool that shows none of the listed faces and key it by uuid.
     *
     * @param rectangles the rectangle pool, keyed by face uuid.
     * @param uuid the face that needs a rectangle.
     * @param list the faces shown now.
     * @return the rectangle now keyed by uuid, or null when every rectangle is in use.
     */
    public static TaggedRectangle overwriteTaggedRectangle(
            HashMap<String, TaggedRectangle> rectangles, String uuid, FaceInformationList list) {
        for (Map.Entry<String, TaggedRectangle> entry : rectangles.entrySet()) {
            String key = entry.getKey();
            if (list.getNamedFaceByUuid(key) == null) {
                TaggedRectangle rectangle = entry.getValue();
                rectangles.remove(key);
                rectangles.put(uuid, rectangle);
                return rectangle;
            }
        }
        return null;
    }

    /**
     * @return the rectangle of the first face of the list, the one with top priority, or null
     *         when the list is empty or that face has no rectangle.
     */
    public static TaggedRectangle sortRectangles(HashMap<String, TaggedRectangle> rectangles,
            FaceInformationList list) {
        if (list.getNamedFaceList().isEmpty()) {
            return null;
        }
        return rectangles.get(list.getNamedFace(0).mUuid);
    }
}
