/*
 * Inflates a chosen set of layouts on one background thread and hands back the results as a map
 * keyed by item. A caller runs start with a LayoutInflater and an item list, then later either
 * join to block for the map or shutdown to drop the work; both end the executor. The task stores a
 * View, a View array or a ListView per item, so callers cast each map value according to its item.
 */
package com.velnenor.android.addoncamera.selfportrait.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.selfportrait.R;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * LayoutAsyncInflater.
 * This class asynchronously performs inflate operation.
 */
public class LayoutAsyncInflater {

    private static final String TAG = "LayoutAsyncInflater";

    /**
     * Marks an item with no layout resource; the task builds that item in code instead of
     * inflating it.
     */
    private static final int NO_INFLATE_ID = 0;

    /**
     * Inflate Item.
     */
    public enum InflateItem {
        HEAD_UP_DISPLAY(R.layout.viewfinder_layout),
        RECTANGLE_FACE(R.layout.face_rectangle),
        RECTANGLE_FOCUS_SINGLE(R.layout.auto_focus_rectangles),
        CAMERA_INDICATORS(R.layout.camera_indicators),
        AUTO_REVIEW(R.layout.auto_review),
        RETOUCHING_MODE_SELECTOR(R.layout.retouching_mode_selector),
        RETOUCHING_MODE_SELECTOR_ITEMS(R.layout.retouching_mode),
        VOICE_GUIDE_WINDOW(R.layout.voice_guide),
        SETTING_SHORTCUT_ITEMS(NO_INFLATE_ID);

        /**
         * Layout resource ID passed to LayoutInflater.inflate for this item, read directly by
         * InflateTask.
         */
        private final int mInflateId;

        /**
         * Constructor.
         * @param id Resource ID of inflate item.
         */
        private InflateItem(int id) {
            mInflateId = id;
        }
    }

    /**
     * Minimum inflate items.
     */
    static final InflateItem[] INFLATE_ITEMS_FOR_FAST = new InflateItem[] {
        InflateItem.RECTANGLE_FACE,
        InflateItem.RECTANGLE_FOCUS_SINGLE,
        InflateItem.AUTO_REVIEW,
        InflateItem.RETOUCHING_MODE_SELECTOR,
        InflateItem.RETOUCHING_MODE_SELECTOR_ITEMS,
        InflateItem.VOICE_GUIDE_WINDOW,
        InflateItem.VOICE_GUIDE_WINDOW,
        InflateItem.SETTING_SHORTCUT_ITEMS
    };

    private ExecutorService mExecutor = null;
    /**
     * Set by start and cleared by shutdown, so null means no task is pending.
     */
    private Future<HashMap<InflateItem, Object>> mFuture = null;

    /**
     * Start task.
     */
    public void start(LayoutInflater layoutInflater, InflateItem[] inflateItems) {
        // A new single-thread executor per start means items are inflated one after another in
        // list order.
        mExecutor = Executors.newSingleThreadExecutor();
        mFuture = mExecutor.submit(new InflateTask(layoutInflater, inflateItems));
    }

    /**
     * Join task.
     * @return Result of all inflate tasks.
     */
    public HashMap<InflateItem, Object> join() {
        // Stays null when start was never called or the task failed or was interrupted, so callers
        // must check for null.
        HashMap<InflateItem, Object> result = null;
        try {
            if (mFuture != null) {
                result = mFuture.get();
            }
        } catch (InterruptedException ex) {
            CameraLogger.e(TAG, "join", ex);
        } catch (ExecutionException ex) {
            CameraLogger.e(TAG, "join", ex);
        } finally {
            // Runs whether get succeeded or threw, so the executor is shut down after every join.
            shutdown();
        }
        return result;
    }

    /**
     * Shutdown.
     *
     * This MUST be called in the situation when join() isn't called.
     */
    public void shutdown() {
        if (mFuture != null) {
            // Passing true interrupts the worker if it is still running; on a finished task the
            // cancel has no effect. Clearing both fields makes a second call a no-op.
            mFuture.cancel(true);
            mFuture = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    /**
     * InflateTask.
     *
     * This class inflates InflateItem items.
     */
    private static class InflateTask implements Callable<HashMap<InflateItem, Object>> {

        private LayoutInflater mLayoutInflater = null;
        private final InflateItem[] mInflateItemList;
        /**
         * Created per task; a repeated item in the list overwrites its earlier entry, so each item
         * has one value.
         */
        private HashMap<InflateItem, Object> mInflatedItemMap;

        /**
         * Constructor.
         * @param layoutInflater LayoutInflater
         * @param inflateItemList Items to inflate.
         */
        public InflateTask(LayoutInflater layoutInflater, InflateItem[] inflateItemList) {
            mLayoutInflater = layoutInflater;
            mInflateItemList = inflateItemList;
            mInflatedItemMap = new HashMap<InflateItem, Object>();
        }

        /**
         * Start inflate process and generate hashMap of inflated views.
         * @return HashMap of inflated views.
         */
        @Override
        public HashMap<InflateItem, Object> call() {
            int count = 0, i = 0;
            for (count = 0; count < mInflateItemList.length; count++) {
                if (mInflateItemList[count] == InflateItem.RECTANGLE_FACE) {
                    // RECTANGLE_FACE yields five separate copies of its layout stored as a
                    // View[5], and the mode selector items below yield ten as a View[10].
                    View[] viewList = new View[5];
                    for (i = 0; i < 5; i++) {
                        // A null root means each inflated view is returned without a parent, ready
                        // to be added elsewhere.
                        viewList[i] = mLayoutInflater.inflate(
                                mInflateItemList[count].mInflateId, null);
                    }
                    mInflatedItemMap.put(mInflateItemList[count], viewList);
                } else if (mInflateItemList[count] == InflateItem.RETOUCHING_MODE_SELECTOR_ITEMS) {
                    View[] viewList = new View[10];
                    for (i = 0; i < 10; i++) {
                        viewList[i] = mLayoutInflater.inflate(
                                mInflateItemList[count].mInflateId, null);
                    }
                    mInflatedItemMap.put(mInflateItemList[count], viewList);
                } else if (mInflateItemList[count] == InflateItem.SETTING_SHORTCUT_ITEMS) {
                    // This item has NO_INFLATE_ID, so a plain ListView built from the inflater's
                    // Context is stored instead.
                    mInflatedItemMap.put(mInflateItemList[count],
                            new ListView(mLayoutInflater.getContext()));
                } else {
                    View view = mLayoutInflater.inflate(mInflateItemList[count].mInflateId, null);
                    mInflatedItemMap.put(mInflateItemList[count], view);
                }
            }
            return mInflatedItemMap;
        }

    }
}
