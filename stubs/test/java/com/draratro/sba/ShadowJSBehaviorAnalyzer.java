// Stand-in for the vendor behaviour analyser libJSBA, the native side of JSBehaviorAnalyzer.
package com.draratro.sba;

import android.graphics.Rect;

import com.draratro.FaceFinder;
import com.draratro.sfaceplus.AreaInfo;
import com.draratro.sfaceplus.IsPartsLocated;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replaces the natives of {@link JSBehaviorAnalyzer} (and, being registered, makes its
 * System.loadLibrary a no-op). Each handle has its own engine: a config, an analysis mode, a
 * started flag, the callback object and the latest result.
 * <p>
 * putImage finds the faces of the grey frame by {@link FaceFinder}, keeps them as the latest
 * result, and, while started in face mode, calls back onUpdateFace. Results give each box as
 * fractions of the frame, parts at the FaceFinder places as fractions of the box, angles 0, neutral
 * attribute scores (0..100: an adult with open eyes, not smiling, gender undecided, no glasses)
 * and an unknown user. No users are ever registered.
 */
@Implements(JSBehaviorAnalyzer.class)
public class ShadowJSBehaviorAnalyzer {

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Engine> sEngines = new ConcurrentHashMap<Long, Engine>();

    private static class Engine {
        final Config config = new Config();
        int mode = AnalysisMode.SBA_ANALYSIS_MODE_FACE;
        boolean started;
        JSBehaviorAnalyzer callback;
        List<Rect> faces = new ArrayList<Rect>();
        int frameId;

        Engine() {
            config.frmConf.width = 640;
            config.frmConf.height = 480;
            config.frmConf.size = 640 * 480;
            config.frmConf.type = FrmConfig.ImageType.GRAY;
            config.faceConf.fullSearchParam.magStep = 1.2;
            config.faceConf.localSearchParam.magStep = 1.2;
            config.userIdentConf.maxNumOfRegUsers = 2;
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
    protected static void start(long handle) {
        sEngines.get(handle).started = true;
    }

    @Implementation
    protected static void stop(long handle) {
        sEngines.get(handle).started = false;
    }

    @Implementation
    protected static void getConfig(Config conf, long handle) {
        copyFields(sEngines.get(handle).config, conf);
    }

    @Implementation
    protected static void setConfig(Config conf, long handle) {
        copyFields(conf, sEngines.get(handle).config);
    }

    @Implementation
    protected static int getAnalysisMode(long handle) {
        return sEngines.get(handle).mode;
    }

    @Implementation
    protected static void setAnalysisMode(int mode, boolean isReset, long handle) {
        Engine engine = sEngines.get(handle);
        engine.mode = mode;
        if (isReset) {
            engine.faces = new ArrayList<Rect>();
        }
    }

    @Implementation
    protected static void setCallbackObject(JSBehaviorAnalyzer thiz, long handle) {
        sEngines.get(handle).callback = thiz;
    }

    @Implementation
    protected static void putImage(ByteBuffer image, int nFrame, Result rslt, long handle) {
        Engine engine = sEngines.get(handle);
        int width = engine.config.frmConf.width;
        int height = engine.config.frmConf.height;
        // The caller leaves the position at the end, so read by index.
        byte[] grey = new byte[width * height];
        for (int i = 0; i < grey.length; i++) {
            grey[i] = image.get(i);
        }
        synchronized (engine) {
            engine.faces = FaceFinder.find(grey, width, height);
            engine.frameId = nFrame;
        }
        getLatestResult(rslt, handle);
        if (engine.started && engine.callback != null
                && (engine.mode & AnalysisMode.SBA_ANALYSIS_MODE_FACE) != 0) {
            engine.callback.onUpdateFace();
        }
    }

    @Implementation
    protected static void getLatestResult(Result rslt, long handle) {
        Engine engine = sEngines.get(handle);
        synchronized (engine) {
            FaceResult result = rslt.faceResult;
            int n = engine.faces.size();
            result.setDataSize(n);
            result.num = n;
            result.frameId = engine.frameId;
            result.isFullSearchFrame = true;
            rslt.audienceState = n > 0
                    ? AudienceState.SBA_AUDIENCE_STATE_FACE : AudienceState.SBA_AUDIENCE_STATE_NONE;
            float width = engine.config.frmConf.width;
            float height = engine.config.frmConf.height;
            for (int i = 0; i < n; i++) {
                Rect box = engine.faces.get(i);
                FaceData face = result.data[i];
                AreaInfo area = face.areaInfo;
                area.id = i;
                area.x = box.left / width;
                area.y = box.top / height;
                area.width = box.width() / width;
                area.height = box.height() / height;
                area.parts.isPartsLocated = IsPartsLocated.SFACE_ISPL_SUCCEEDED_ENM;
                area.parts.reye.x = FaceFinder.RIGHT_EYE_X;
                area.parts.reye.y = FaceFinder.EYE_Y;
                area.parts.leye.x = FaceFinder.LEFT_EYE_X;
                area.parts.leye.y = FaceFinder.EYE_Y;
                area.parts.nose.x = FaceFinder.NOSE_X;
                area.parts.nose.y = FaceFinder.NOSE_Y;
                area.parts.cmouth.x = FaceFinder.MOUTH_X;
                area.parts.cmouth.y = FaceFinder.MOUTH_Y;
                area.attributescore.gender = 50;
                area.attributescore.adult = 100;
                area.attributescore.leyeopen = 100;
                area.attributescore.reyeopen = 100;
                face.identData.userID = -1;
                face.identData.isUnknownUser = true;
            }
        }
    }

    @Implementation
    protected static void getUserList(UserList outUserList, long handle) {
        outUserList.setSize(sEngines.get(handle).config.userIdentConf.maxNumOfRegUsers);
        outUserList.userNum = 0;
        for (UserData user : outUserList.data) {
            user.userID = -1;
        }
    }

    /** Copies every instance field of from into to, deeply: nested objects and arrays are new. */
    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : from.getClass().getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0) {
                    continue;
                }
                field.setAccessible(true);
                field.set(to, copyOf(field.get(from)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copyOf(Object value) throws ReflectiveOperationException {
        if (value == null || value instanceof Number || value instanceof Boolean
                || value instanceof Enum) {
            return value;
        }
        if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            Object copy = Array.newInstance(value.getClass().getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(copy, i, copyOf(Array.get(value, i)));
            }
            return copy;
        }
        Object copy = value.getClass().getDeclaredConstructor().newInstance();
        copyFields(value, copy);
        return copy;
    }
}
