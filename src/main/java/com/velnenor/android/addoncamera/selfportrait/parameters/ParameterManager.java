package com.velnenor.android.addoncamera.selfportrait.parameters;

import android.hardware.Camera;

import com.velnenor.android.addoncamera.selfportrait.ParamSharedPrefWrapper;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.configuration.ParameterKey;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.AutoReview;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.BeautyMode;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Facing;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Flash;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.ParameterValue;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.ParameterValueHolder;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.Resolution;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfPortrait;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SelfTimer;
import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.SmileCapture;
import com.velnenor.android.addoncamera.selfportrait.device.CameraDeviceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The parameter manager stores all values for each parameter in the Camera.
 */
public class ParameterManager {

    @SuppressWarnings("unused")
    private static final String TAG = ParameterManager.class.getSimpleName();

    /** The preference name. */
    public static final String SHARED_PREFERENCE_NAME =
            "com.velnenor.android.addoncamera.selfportrait_sharedprefs";

    /** The preference version. */
    public static final String SHARED_PREFERENCE_VERSION = "0.0.0";

    public static final int NO_RESOURCE_ID = -1;

    private ParameterValueHolder<SelfPortrait> mSelfPortrait;
    private ParameterValueHolder<SelfTimer> mSelfTimer;
    private ParameterValueHolder<SmileCapture> mSmileCapture;
    private ParameterValueHolder<Facing> mFacing;
    private ParameterValueHolder<BeautyMode> mBeautyMode;
    private ParameterValueHolder<AutoReview> mAutoReview;
    private ParameterValueHolder<Resolution> mResolution;
    private ParameterValueHolder<Resolution> mFrontResolution;
    private ParameterValueHolder<Flash> mFlash;
    private ParamSharedPrefWrapper mSharedPref;
    /**
     * Keys are the ParameterKey string, with "_FRONT" appended for a holder bound to the front
     * camera. The same keys are used for shared preferences.
     */
    protected Map<String, ParameterValueHolder<?>> mHolders;

    private SelfPortraitActivity mActivity;

    /**
     * Values are written back only after they were read in by parseStringMap. This keeps unloaded
     * defaults from being stored by suspend().
     */
    private boolean mAlreadyLoadedFromSharedPreference = false;

    private static final String FRONT = "_FRONT";

    private static final int INVALID_DEVICE_ID = -1;

    public ParameterManager(SelfPortraitActivity activity) {
        mActivity = activity;
        mSharedPref = new ParamSharedPrefWrapper(
                activity, SHARED_PREFERENCE_NAME, SHARED_PREFERENCE_VERSION);
        init();
    }

    /**
     * Initialize ParameterValueHolders.
     */
    private void init() {
        mSelfPortrait = new ParameterValueHolder<SelfPortrait>(SelfPortrait.SELF);
        mSelfTimer = new ParameterValueHolder<SelfTimer>(SelfTimer.OFF);
        mSmileCapture = new ParameterValueHolder<SmileCapture>(SmileCapture.OFF);
        mFacing = new ParameterValueHolder<Facing>(Facing.FRONT);
        mBeautyMode = new ParameterValueHolder<BeautyMode>(BeautyMode.ON);
        mFlash = new ParameterValueHolder<Flash>(Flash.OFF);
        mAutoReview = new ParameterValueHolder<AutoReview>(AutoReview.UNLIMITED);
        mResolution = new ParameterValueHolder<Resolution>(Resolution.VGA);
        // Resolution is kept per camera. The back holder gets id 0 and the front holder id 1, so
        // prepareHolders gives them distinct keys.
        mResolution.setCameraId(0);
        mFrontResolution = new ParameterValueHolder<Resolution>(Resolution.VGA);
        mFrontResolution.setCameraId(1);
        prepareHolders();
    }

    /**
     * Prepare holders
     */
    private void prepareHolders() {
        mHolders = new HashMap<String, ParameterValueHolder<?>>();
        for (ParameterValueHolder<?> holder : values()) {
            String key = holder.get().getParameterKey().toString();
            // Only the front resolution holder gets the suffix, so the two Resolution holders do
            // not collide in the map.
            if (holder.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                key += FRONT;
            }
            mHolders.put(key, holder);
        }
    }

    /**
     * Release variables for this class.
     */
    public void release() {
        // After release, get, getOptions, suspend and update can no longer be used, because
        // mHolders and mSharedPref are null.
        if (null != mHolders) {
            mHolders.clear();
            mHolders = null;
        }
        mSharedPref = null;
    }

    /**
     * Updates the parameter list.
     */
    private void updateParameterList() {
        mSelfPortrait.setOptions(SelfPortrait.getOptions());
        mSelfTimer.setOptions(SelfTimer.getOptions());
        mSmileCapture.setOptions(SmileCapture.getOptions());
        mFacing.setOptions(Facing.getOptions());
        mBeautyMode.setOptions(BeautyMode.getOptions());
        mFlash.setOptions(Flash.getOptions());
        mAutoReview.setOptions(AutoReview.getOptions());
        // Only the active camera's resolution holder gets its options refreshed. The other one
        // keeps what it had.
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mResolution.setOptions(Resolution.getOptions());
        } else {
            mFrontResolution.setOptions(Resolution.getOptions());
        }
    }

    /**
     * Stores the parameter values to the shared preference.
     */
    public void suspend() {
        // LED_ON is never left in place on suspend. It is switched to AUTO before the values are
        // stored.
        if (getFlash() == Flash.LED_ON) {
            set(Flash.AUTO);
        }

        if (mAlreadyLoadedFromSharedPreference) {
            Map<String, String> map = createStringMap(mHolders);
            for (Entry<String, String> entry : map.entrySet()) {
                mSharedPref.setParamFromSP(entry.getKey(), entry.getValue());
            }
            // The flag is reset so the next update() reads the stored values again, and a second
            // suspend without one writes nothing.
            mAlreadyLoadedFromSharedPreference = false;
        }
    }

    /**
     * This stays -1 until update() or getLastCameraId() sets it. It selects between the back and
     * front resolution holders.
     */
    private int mCameraId = INVALID_DEVICE_ID;

    /**
     * Updates the list of parameters and the default values according to the current camera device
     * info.
     *
     * @param cameraId The id of the current camera.
     */
    public void update(int cameraId) {
        // The camera id must be set first, because updateParameterList and reviseResolution both
        // branch on it.
        mCameraId = cameraId;
        updateParameterList();
        Map<String, String> map = readStringMap();
        // When nothing is stored, holders keep their current values and the loaded flag is left
        // unchanged. The stored values are parsed only by the first update() after construction or
        // suspend(), so a camera switch keeps the values chosen since.
        if (map != null) {
            if (!mAlreadyLoadedFromSharedPreference) {
                parseStringMap(mHolders, map);
            }
            reviseResolution();
        }
    }

    /**
     * Return the available options of the specified parameter
     *
     * @param key The parameter key to query
     * @return The available options
     */
    public ParameterValue[] getOptions(ParameterKey key) {
        // An unknown key yields an empty array rather than null.
        String keyName = convertKeyToString(key);
        if (mHolders.containsKey(keyName)) {
            return mHolders.get(keyName).getOptions();
        }
        return new ParameterValue[0];
    }

    /**
     * Return the current parameter value of the given key.
     *
     * @param key The parameter key to query
     * @return The current parameter value
     */
    public ParameterValue get(ParameterKey key) {
        String keyName = convertKeyToString(key);
        if (mHolders.containsKey(keyName)) {
            return mHolders.get(keyName).get();
        }
        // This returns null when no holder exists for the key.
        return null;
    }

    /**
     * Convert parameterKey to the dedicated key name string
     *
     * @param key The key to convert
     * @return The key string
     */
    private String convertKeyToString(ParameterKey key) {
        String keyName = "";
        // Only RESOLUTION has a separate front holder. Every other key maps to one holder shared
        // by both cameras.
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            switch (key) {
                case RESOLUTION:
                    keyName = key.toString() + FRONT;
                    break;
                default:
                    keyName = key.toString();
                    break;
            }
        } else {
            keyName = key.toString();
        }
        return keyName;
    }

    /**
     * Calls the apply method of the parameter that wants to be changed.
     *
     * @param value The value to apply.
     */
    public void set(ParameterValue value) {
        value.apply(this);
    }

    /**
     * Set the {@link SelfPortrait} setting
     *
     * @param value The setting to be set
     */
    public void set(SelfPortrait value) {
        mSelfPortrait.set(value);
    }

    /**
     * Set the {@link SelfTimer} setting
     *
     * @param value The setting to be set
     */
    public void set(SelfTimer value) {
        // Self timer and smile capture exclude each other, so a running timer forces smile capture
        // OFF.
        if (value != SelfTimer.OFF) {
            mSmileCapture.forceChange(SmileCapture.OFF);
        }

        mSelfTimer.set(value);
        // This keeps the state machine's countdown in step with the stored timer value.
        mActivity.getStateMachine().getSelftimer()
                .update(value.getTime(), value.getSoundType());
        updateIndicator(value, mSmileCapture.get());
    }

    /**
     * Gets the current value set for Selftimer.
     *
     * @return The current SelfTimer config value.
     */
    public SelfTimer getSelfTimer() {
        return mSelfTimer.get();
    }

    /**
     * @return true if selfTimer of parameter is ON
     */
    public boolean isSelfTimerOn() {
        return (mSelfTimer.get().getBooleanValue());
    }

    /**
     * Set the {@link SmileCapture} setting
     *
     * @param value The setting to be set
     */
    public void set(SmileCapture value) {
        value = SmileCapture.OFF;
        if (value != SmileCapture.OFF) {
            mSelfTimer.forceChange(SelfTimer.OFF);
        }

        mSmileCapture.set(value);
        mActivity.getStateMachine().getSelftimer().update(mSelfTimer.get().getTime(),
                mSelfTimer.get().getSoundType());
        // Both indicators are refreshed together, so the view always shows the current pair.
        updateIndicator(mSelfTimer.get(), value);
    }

    /**
     * Sets the self timer mode to {@link SelfTimerView}.
     *
     * @param selfTimer
     * @param smileCapture
     */
    private void updateIndicator(SelfTimer selfTimer, SmileCapture smileCapture) {
        mActivity.getViewFinder().setSelfTimerIndicator(selfTimer);
        mActivity.getViewFinder().setSmileCaptureIndicator(smileCapture);
        mActivity.getViewFinder().setPhotoSmileLevel(smileCapture);
    }

    /**
     * Set the {@link BeautyMode} setting
     *
     * @param value The setting to be set
     */
    public void set(BeautyMode value) {
        mBeautyMode.set(value);
    }

    /**
     * Returns the BeautyMode setting that is used in this application.
     *
     * @return The BeautyMode.
     */
    public BeautyMode getBeautyMode() {
        return mBeautyMode.get();
    }

    /**
     * Returns the default setting of the {@link SmileCapture}
     *
     * @return The default smiledetection value.
     */
    public SmileCapture getSmileCapture() {
        return SmileCapture.OFF;
    }

    /**
     * Set the {@link Flash} setting
     *
     * @param value The setting to be set
     */
    public void set(Flash value) {
        mFlash.set(value);
    }

    /**
     * Returns the current setting of the Flash.
     *
     * @return The current Flash setting.
     */
    public Flash getFlash() {
        return mFlash.get();
    }

    /**
     * Set the {@link Facing} setting
     *
     * @param value The setting to be set
     */
    public void set(Facing value) {
        if (value == Facing.BACK) {
            mFacing.set(Facing.FRONT);
        } else if (value == Facing.FRONT) {
            mFacing.set(Facing.BACK);
        }
    }

    /**
     * Returns the current Facing value.
     *
     * @return The current Facing config.
     */
    public Facing getFacing() {
        return mFacing.get();
    }

    /**
     * Sets the auto review settings.
     *
     * @param value The value to set.
     */
    public void set(AutoReview value) {
        mAutoReview.set(value);
        mActivity.getViewFinder().setAutoReviewSetting(value);
    }

    /**
     * Returns the current AutoReview setting.
     *
     * @return The current AutoReview value.
     */
    public AutoReview getAutoReview() {
        return mAutoReview.get();
    }

    /**
     * Set the {@link Resolution} setting
     *
     * @param value The setting to be set
     */
    public void set(Resolution value) {
        // The back id picks mResolution. Any other id, including -1, picks the front holder.
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mResolution.set(value);
        } else {
            mFrontResolution.set(value);
        }
        // Besides storing the value, this pushes the resolution to the device, commits it, and
        // then updates the view.
        CameraDeviceHandler.getInstance().setResolution(value);
        CameraDeviceHandler.getInstance().commitParameters();
        mActivity.getViewFinder().setResolution(value);
    }

    /**
     * Returns the current setting's Resolution.
     *
     * @return Current Resolution
     */
    public Resolution getResolution() {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? mResolution.get()
                : mFrontResolution.get();
    }

    /**
     * @return a list of all ParameterValueHolders
     */
    public List<ParameterValueHolder<?>> values() {
        // This lists all nine holders, both resolution holders included. prepareHolders builds the
        // key map from this list.
        List<ParameterValueHolder<?>> list = new ArrayList<ParameterValueHolder<?>>();
        list.add(mSelfPortrait);
        list.add(mSelfTimer);
        list.add(mSmileCapture);
        list.add(mFacing);
        list.add(mBeautyMode);
        list.add(mFlash);
        list.add(mAutoReview);
        list.add(mResolution);
        list.add(mFrontResolution);
        return list;
    }

    /**
     * Create a string representation of the value objects held by the specified ValueHolders.
     *
     * @param settings Hold the settings we want to save
     * @return a map of keys to value strings.
     */
    public static Map<String, String> createStringMap(Map<String, ParameterValueHolder<?>> settings) {
        Map<String, String> retMap = new HashMap<String, String>();
        for (Entry<String, ParameterValueHolder<?>> entry : settings.entrySet()) {
            ParameterValueHolder<?> holder = entry.getValue();
            ParameterKey key = holder.get().getParameterKey();
            // Only keys marked as saved are persisted. Other holders are left out of the map
            // entirely.
            if (key.isSaved()) {
                String value = holder.createValueString();
                retMap.put(entry.getKey(), value);
            }
        }
        return retMap;
    }

    /**
     * Parse the given the string value read from parameter preferences into the corresponding
     * value. The value is stored in respective holders;
     *
     * @param map The Map of holders for parsing
     * @param values The value string to parse.
     */
    private void parseStringMap(Map<String, ParameterValueHolder<?>> map, Map<String, String> values) {
        for (Entry<String, ParameterValueHolder<?>> entry : map.entrySet()) {
            ParameterValueHolder<?> holder = entry.getValue();
            String key = entry.getKey();
            // A key missing from storage leaves its holder at its current value.
            String value = values.get(key);
            if (value != null) {
                holder.parseValueString(value);
            }
        }

        // The flag is set even when none of the keys were found, so the next suspend() writes
        // every saved holder.
        mAlreadyLoadedFromSharedPreference = true;
    }

    /**
     * Sets the current resolution to the default if the camera has selected the VGA resolution.
     */
    private void reviseResolution() {
        // VGA is the value init() assigns. A holder still at VGA therefore gets its default
        // replaced by Resolution.getDefaultValue().
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK && mResolution.get() == Resolution.VGA) {
            mResolution.updateDefaultValue(Resolution.getDefaultValue());
        }

        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                && mFrontResolution.get() == Resolution.VGA) {
            mFrontResolution.updateDefaultValue(Resolution.getDefaultValue());
        }
    }

    /**
     * Reads and returns information for current parameters from the shared preference.
     *
     * @return The parameters value String as stored in the shared preference, or
     *         <code>null</code> if this information is not stored in shared preferences.
     */
    private Map<String, String> readStringMap() {
        return this.mSharedPref.getAllParam();
    }

    /**
     * Returns the last camera id used.
     *
     * @return -1 if no camera id is known.
     */
    public int getLastCameraId() {
        // When update() has not run yet, the camera is derived from the stored FACING value.
        if (mCameraId == INVALID_DEVICE_ID) {
            Map<String, String> map = readStringMap();
            if (map == null) {
                return mCameraId;
            }

            for (Entry<String, ParameterValueHolder<?>> entry : mHolders.entrySet()) {
                ParameterValueHolder<?> holder = entry.getValue();
                String key = entry.getKey();
                String value = map.get(key);
                // Only the FACING entry is parsed. The loop stops as soon as it is found.
                if (key.equals(ParameterKey.FACING.toString())) {
                    holder.parseValueString(value);
                    break;
                }
            }
            // This runs after the loop whether or not FACING was stored. Without a stored value,
            // the facing holder's current value decides.
            mCameraId = mFacing.get().getCameraId();
        }
        return mCameraId;
    }
}
