// Stand-in for the vendor face engine libJSFacePlus, the native side of JSFacePlus.
package com.draratro.sfaceplus;

import android.graphics.Rect;

import com.draratro.FaceFinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replaces the natives of {@link JSFacePlus} (and, being registered, makes its System.loadLibrary
 * a no-op). Each handle keeps its own engine config and id counter.
 * <p>
 * Faces are found by {@link FaceFinder} in the grey image (an ARGB image is turned grey first) and
 * given in image coordinates, each with a new id. The config's extraDetMode bits decide what else
 * is filled: parts at the FaceFinder places; angles stay 0; attribute scores (0..100) are neutral:
 * gender 50, adult 100, eyes open 100, each race 33.3. A local search keeps the id of the
 * reference face a found face overlaps and drops the rest. A face vector is the luminance at the
 * cell centres of an 8x8 grid laid over the face box, and the similarity of two vectors is 1 minus
 * their mean absolute difference over 255 (1 for equal vectors).
 */
@Implements(JSFacePlus.class)
public class ShadowJSFacePlus {

    /** Cells per side of the face vector's grid. */
    private static final int GRID = 8;
    /** Half an eye's width, as a fraction of the face box: the eye corners lie this far out. */
    private static final float EYE_HALF_WIDTH = 0.08f;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Engine> sEngines = new ConcurrentHashMap<Long, Engine>();

    private static class Engine {
        final EngineConfig config = new EngineConfig();
        int nextId = 1;

        Engine() {
            config.threshold = 5.0f;
            config.scanStepX = 4;
            config.scanStepY = 4;
            config.partMagRange = 1.5f;
        }
    }

    @Implementation
    protected static long create() {
        long handle = sNextHandle.getAndIncrement();
        sEngines.put(handle, new Engine());
        return handle;
    }

    @Implementation
    protected static void dispose(long handle) {
        sEngines.remove(handle);
    }

    @Implementation
    protected static int getFaceVectorDim(long handle) {
        return GRID * GRID;
    }

    @Implementation
    protected static void getEngineConfig(EngineConfig engineConfig, long handle) {
        copy(sEngines.get(handle).config, engineConfig);
    }

    @Implementation
    protected static void setEngineConfig(EngineConfig engineConfig, long handle) {
        copy(engineConfig, sEngines.get(handle).config);
    }

    @Implementation
    protected static void detectFace(byte[] src, int src_w, int src_h, FaceAreaArray result,
            long handle) {
        Engine engine = sEngines.get(handle);
        List<Rect> boxes = FaceFinder.find(src, src_w, src_h);
        result.setArraySize(boxes.size());
        for (int i = 0; i < boxes.size(); i++) {
            fill(result.data[i], boxes.get(i), engine.config.extraDetMode);
            result.data[i].id = engine.nextId++;
        }
    }

    @Implementation
    protected static void detectFace(int[] src, int src_w, int src_h, FaceAreaArray result,
            long handle) {
        detectFace(grey(src), src_w, src_h, result, handle);
    }

    @Implementation
    protected static void detectFaceLocal(byte[] src, int src_w, int src_h,
            FaceAreaArray reference, FaceAreaArray result, long handle) {
        Engine engine = sEngines.get(handle);
        List<Rect> boxes = FaceFinder.find(src, src_w, src_h);
        List<AreaInfo> kept = new ArrayList<AreaInfo>();
        for (AreaInfo ref : reference.data == null ? new AreaInfo[0] : reference.data) {
            Rect refBox = new Rect((int) ref.x, (int) ref.y,
                    (int) (ref.x + ref.width), (int) (ref.y + ref.height));
            for (Rect box : boxes) {
                if (Rect.intersects(box, refBox)) {
                    AreaInfo face = new AreaInfo();
                    fill(face, box, engine.config.extraDetMode);
                    face.id = ref.id;
                    kept.add(face);
                    boxes.remove(box);
                    break;
                }
            }
        }
        result.setArraySize(kept.size());
        kept.toArray(result.data);
    }

    @Implementation
    protected static void detectFaceLocal(int[] src, int src_w, int src_h,
            FaceAreaArray reference, FaceAreaArray result, long handle) {
        detectFaceLocal(grey(src), src_w, src_h, reference, result, handle);
    }

    @Implementation
    protected static void allPartsLocate(byte[] src, int src_w, int src_h, AreaInfo areaInfo,
            FaceAllParts allParts, long handle) {
        PartsBaseFloat[] parts = allParts.parts;
        float lip = FaceFinder.MOUTH_HALF_WIDTH;
        point(parts[AllPartsType.AllPartsRightEyeCenter], areaInfo,
                FaceFinder.RIGHT_EYE_X, FaceFinder.EYE_Y);
        point(parts[AllPartsType.AllPartsRightEyeOuterCorner], areaInfo,
                FaceFinder.RIGHT_EYE_X - EYE_HALF_WIDTH, FaceFinder.EYE_Y);
        point(parts[AllPartsType.AllPartsRightEyeInnerCorner], areaInfo,
                FaceFinder.RIGHT_EYE_X + EYE_HALF_WIDTH, FaceFinder.EYE_Y);
        point(parts[AllPartsType.AllPartsLeftEyeCenter], areaInfo,
                FaceFinder.LEFT_EYE_X, FaceFinder.EYE_Y);
        point(parts[AllPartsType.AllPartsLeftEyeInnerCorner], areaInfo,
                FaceFinder.LEFT_EYE_X - EYE_HALF_WIDTH, FaceFinder.EYE_Y);
        point(parts[AllPartsType.AllPartsLeftEyeOuterCorner], areaInfo,
                FaceFinder.LEFT_EYE_X + EYE_HALF_WIDTH, FaceFinder.EYE_Y);
        point(parts[AllPartsType.AllPartsNoseCenter], areaInfo,
                FaceFinder.NOSE_X, FaceFinder.NOSE_Y);
        point(parts[AllPartsType.AllPartsMouthCenter], areaInfo,
                FaceFinder.MOUTH_X, FaceFinder.MOUTH_Y);
        point(parts[AllPartsType.AllPartsRightLipCorner], areaInfo,
                FaceFinder.MOUTH_X - lip, FaceFinder.MOUTH_Y);
        point(parts[AllPartsType.AllPartsLeftLipCorner], areaInfo,
                FaceFinder.MOUTH_X + lip, FaceFinder.MOUTH_Y);
    }

    @Implementation
    protected static void allPartsLocate(int[] src, int src_w, int src_h, AreaInfo areaInfo,
            FaceAllParts allParts, long handle) {
        allPartsLocate(grey(src), src_w, src_h, areaInfo, allParts, handle);
    }

    @Implementation
    protected static void makeFaceVector(byte[] src, int src_w, int src_h, AreaInfo areaInfo,
            FaceVectorData fv, long handle) {
        for (int gy = 0; gy < GRID; gy++) {
            int y = clamp(areaInfo.y + areaInfo.height * (gy + 0.5f) / GRID, src_h);
            for (int gx = 0; gx < GRID; gx++) {
                int x = clamp(areaInfo.x + areaInfo.width * (gx + 0.5f) / GRID, src_w);
                fv.vector[gy * GRID + gx] = src[y * src_w + x];
            }
        }
        fv.vecDim = GRID * GRID;
        fv.averageCount = 1;
        fv.angle.roll = areaInfo.angle.roll;
        fv.angle.pitch = areaInfo.angle.pitch;
        fv.angle.yaw = areaInfo.angle.yaw;
    }

    @Implementation
    protected static void makeFaceVector(int[] src, int src_w, int src_h, AreaInfo areaInfo,
            FaceVectorData fv, long handle) {
        makeFaceVector(grey(src), src_w, src_h, areaInfo, fv, handle);
    }

    @Implementation
    protected static float calcSimilarity(FaceVectorData fv1, FaceVectorData fv2, long handle) {
        int diff = 0;
        for (int i = 0; i < fv1.vector.length; i++) {
            diff += Math.abs((fv1.vector[i] & 0xFF) - (fv2.vector[i] & 0xFF));
        }
        return 1f - diff / (255f * fv1.vector.length);
    }

    /** The best similarity between any vector of one array and any of the other. */
    @Implementation
    protected static float calcSimilarity(FaceVectorArray fva1, FaceVectorArray fva2,
            long handle) {
        float best = 0f;
        for (FaceVectorData fv1 : fva1.data) {
            for (FaceVectorData fv2 : fva2.data) {
                best = Math.max(best, calcSimilarity(fv1, fv2, handle));
            }
        }
        return best;
    }

    /**
     * The root's subject tells the group (none, one person, a couple, a group); each face is a
     * leaf with the face's id and an adult of unclear gender.
     */
    @Implementation
    protected static JClemaFscCluster getFacialSubject(int src_w, int src_h,
            FaceAreaArray reference, long handle) {
        int n = reference.data == null ? 0 : reference.data.length;
        int subject = n == 0 ? FscSubjectType.FSC_SUBJECT_NONE
                : n == 1 ? FscSubjectType.FSC_SUBJECT_SOLO
                : n == 2 ? FscSubjectType.FSC_SUBJECT_COUPLE
                : FscSubjectType.FSC_SUBJECT_FRIENDS_GROUP_ADULT;
        JClemaFscCluster root = new JClemaFscCluster(0, subject);
        for (int i = 0; i < n; i++) {
            JClemaFscCluster.AddChild(root, new JClemaFscCluster(reference.data[i].id,
                    FscSubjectType.FSC_SUBJECT_UNCLEAR));
        }
        return root;
    }

    private static void fill(AreaInfo face, Rect box, int mode) {
        face.x = box.left;
        face.y = box.top;
        face.width = box.width();
        face.height = box.height();
        if (has(mode, ExtraDetectionMode.SFACE_EXTRA_DET_PARTS)) {
            face.parts.isPartsLocated = IsPartsLocated.SFACE_ISPL_SUCCEEDED_ENM;
            point(face.parts.reye, face, FaceFinder.RIGHT_EYE_X, FaceFinder.EYE_Y);
            point(face.parts.leye, face, FaceFinder.LEFT_EYE_X, FaceFinder.EYE_Y);
            point(face.parts.nose, face, FaceFinder.NOSE_X, FaceFinder.NOSE_Y);
            point(face.parts.cmouth, face, FaceFinder.MOUTH_X, FaceFinder.MOUTH_Y);
            point(face.parts.rlip, face,
                    FaceFinder.MOUTH_X - FaceFinder.MOUTH_HALF_WIDTH, FaceFinder.MOUTH_Y);
            point(face.parts.llip, face,
                    FaceFinder.MOUTH_X + FaceFinder.MOUTH_HALF_WIDTH, FaceFinder.MOUTH_Y);
        }
        AttributeScores scores = face.attributescore;
        if (has(mode, ExtraDetectionMode.SFACE_EXTRA_DET_GENDER)) {
            scores.gender = 50;
        }
        if (has(mode, ExtraDetectionMode.SFACE_EXTRA_DET_AGE)) {
            scores.adult = 100;
        }
        if (has(mode, ExtraDetectionMode.SFACE_EXTRA_DET_FACIALSTATE)) {
            scores.leyeopen = 100;
            scores.reyeopen = 100;
        }
        if (has(mode, ExtraDetectionMode.SFACE_EXTRA_DET_RACE)) {
            scores.caucasoid = 100 / 3.0;
            scores.mongoloid = 100 / 3.0;
            scores.negroid = 100 / 3.0;
        }
    }

    private static boolean has(int mode, int bits) {
        return (mode & bits) == bits;
    }

    private static void point(PartsBaseFloat part, AreaInfo face, float fx, float fy) {
        part.x = face.x + face.width * fx;
        part.y = face.y + face.height * fy;
    }

    private static int clamp(float v, int limit) {
        return Math.max(0, Math.min(limit - 1, (int) v));
    }

    /** ARGB pixels to luminance bytes (BT.601 weights). */
    private static byte[] grey(int[] argb) {
        byte[] grey = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            grey[i] = (byte) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587
                    + (p & 0xFF) * 114) / 1000);
        }
        return grey;
    }

    private static void copy(EngineConfig from, EngineConfig to) {
        to.detectionDicMode = from.detectionDicMode;
        to.identifyDicMode = from.identifyDicMode;
        to.threshold = from.threshold;
        to.fringeWidth = from.fringeWidth;
        to.reverseScanType = from.reverseScanType;
        to.scanStepX = from.scanStepX;
        to.scanStepY = from.scanStepY;
        to.stabilizeMethod = from.stabilizeMethod;
        to.rcSize = from.rcSize;
        to.partScanRange = from.partScanRange;
        to.partMagRange = from.partMagRange;
        to.preFilterType = from.preFilterType;
        to.ifInterlacedStart = from.ifInterlacedStart;
        to.extraDetMode = from.extraDetMode;
        to.extraDetModeFacialState = from.extraDetModeFacialState;
        to.extraDetModeEmotion = from.extraDetModeEmotion;
        to.extraDetModeAge = from.extraDetModeAge;
        to.extraDetModeRace = from.extraDetModeRace;
    }
}
