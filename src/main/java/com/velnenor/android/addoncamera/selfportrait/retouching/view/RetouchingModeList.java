/*
 * Loads the available retouching modes once, on a single background thread, and delivers them to
 * registered listeners on the main thread. The constructor starts the load at once, asking the
 * activity's engine handler for options with argument 0 from the worker thread.
 * onRetouchingModeGroupChanged then posts the list swap and the onModeListDataChanged notification
 * to the main looper. After release, a late result is dropped. Listeners added after delivery miss
 * it, because nothing replays the stored list.
 */
package com.velnenor.android.addoncamera.selfportrait.retouching.view;

import android.os.Handler;

import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingEngineHandler;
import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RetouchingModeList {

    private static final String TAG = RetouchingModeList.class.getSimpleName();

    private SelfPortraitActivity mCameraActivity;

    private List<RetouchingMode> mRetouchingModeList;

    private Handler mHandler;

    private ExecutorService mExecutor;

    private ArrayList<ModeListChangeListener> mListeners = new ArrayList<RetouchingModeList.ModeListChangeListener>();

    interface ModeListChangeListener {
        void onModeListDataChanged(List<RetouchingMode> list);

        void onModeGroupDataUpdated();
    }

    public RetouchingModeList(SelfPortraitActivity cameraActivity) {
        mCameraActivity = cameraActivity;
        mRetouchingModeList = new ArrayList<RetouchingMode>();
        mHandler = new Handler(cameraActivity.getMainLooper());

        // This executor runs only this one task. The shutdown in release lets the task finish but
        // accepts no new work.
        mExecutor = Executors.newSingleThreadExecutor();
        mExecutor.execute(new GetRetouchingModeListTask());
    }

    public void release() {
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
        mHandler = null;
    }

    public void addDataChangeListener(ModeListChangeListener listener) {

        // Null listeners and duplicates, by equals, are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private void notifyDataChanged() {

        // Listeners receive the stored list object itself, because sort returns its input
        // unchanged.
        List<RetouchingMode> list = sort(mRetouchingModeList);
        for (ModeListChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onModeListDataChanged(list);
            }
        }
    }

    private void notifyDataUpdated() {

        for (ModeListChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onModeGroupDataUpdated();
            }
        }
    }

    private List<RetouchingMode> sort(List<RetouchingMode> groupList) {
        return groupList; // No sorting is applied.
    }

    private List<RetouchingMode> getList() {
        // When the activity has no engine handler, this falls back to an immutable empty list, so
        // listeners are still notified, just with no modes.
        List<RetouchingMode> list = Collections.emptyList();
        RetouchingEngineHandler handler = mCameraActivity.getRetouchingEngineHandler();
        if (handler != null) {
            list = handler.getOptions(0);
        }

        return list;
    }

    void onRetouchingModeGroupChanged(final List<RetouchingMode> list) {

        // The list swap and the notifications happen on the main thread, so mRetouchingModeList
        // and the listeners are only touched there. After release() the list is dropped.
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                mRetouchingModeList = list;
                notifyDataChanged();
            }
        });
    }

    private class GetRetouchingModeListTask implements Runnable {
        @Override
        public void run() {
            List<RetouchingMode> list = getList();
            onRetouchingModeGroupChanged(list);
        }
    }

}
