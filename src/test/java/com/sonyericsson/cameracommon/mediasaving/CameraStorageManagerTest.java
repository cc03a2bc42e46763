/*
 * Checks CameraStorageManager's remaining capacity, read from StatFs of the DCIM directory, and
 * the states it reports as storage is mounted and unmounted. setUp mounts external storage and
 * builds the manager with a listener. That listener collects storage states and available sizes,
 * in arrival order, into mHeard. remainWithFreeMib registers volume stats through ShadowStatFs and
 * then asks the manager for the remaining capacity.
 */
package com.sonyericsson.cameracommon.mediasaving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * The remaining capacity the state machine compares with its thresholds, and the storage
 * state its listener hears about.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStorageManagerTest {

    /**
     * One MiB expressed in ShadowStatFs blocks, so that test sizes can be given in MiB.
     */
    private static final int BLOCKS_PER_MIB = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds StorageState values and boxed Long sizes in arrival order.
     */
    private final List<Object> mHeard = new ArrayList<Object>();
    private CameraStorageManager mManager;
    private String mDcim;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mDcim = DcfPathBuilder.getInstance().getDcimDirectory();
        mManager = new CameraStorageManager(mApp);
        mManager.addStorageListener(new CameraStorageManager.StorageListener() {
            @Override
            public void onDestinationToSaveChanged(String newStorage) {
            }

            @Override
            public void onStorageStateChanged(String storage,
                    CameraStorageManager.StorageState state) {
                mHeard.add(state);
            }

            @Override
            public void onAvailableSizeUpdated(long size) {
                mHeard.add(size);
            }
        });
    }

    private long remainWithFreeMib(int mib, int reservedKib) {
        // The volume has 1000 MiB in total, with free and available blocks both set to mib.
        ShadowStatFs.registerStats(mDcim, 1000 * BLOCKS_PER_MIB, mib * BLOCKS_PER_MIB,
                mib * BLOCKS_PER_MIB);
        // The reserve in KiB is subtracted. With false, no size is reported to the listener, as
        // the empty mHeard below shows.
        return mManager.updateRemain(reservedKib, false);
    }

    @Test
    public void remainIsTheFreeKibOfTheDcimVolumeAndZeroWhenNotMounted() {
        // The state machine hides the low-memory indicator above 150 MiB and stops at 60 MiB.
        assertTrue(remainWithFreeMib(151, 0) > 150 * 1024);
        assertEquals(100 * 1024, remainWithFreeMib(100, 0));
        // 60 MiB less the 1 KiB reserve gives 61440 − 1 = 61439.
        assertEquals(60 * 1024 - 1, remainWithFreeMib(60, 1));
        assertTrue(mHeard.isEmpty());

        // The stats still say 60 MiB, and with true the listener hears the size.
        assertEquals(60 * 1024, mManager.updateRemain(0, true));
        // 60L makes a Long, which is needed for equals to match the boxed value.
        assertEquals(60L * 1024, mHeard.get(0));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(mManager.isReady());
        // With no media present the remain is 0, whatever the stats say.
        assertEquals(0, mManager.updateRemain(0, false));
    }

    @Test
    public void mediaBroadcastsWhileResumedReportStateChanges() {
        // Media broadcasts are heard only after resume.
        mManager.resume();
        assertTrue(mManager.isReady());

        // The state is changed before the broadcast, so the manager reads the new state when it
        // handles it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        // The broadcast receiver runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraStorageManager.StorageState.NOT_MOUNTED, mHeard.get(0));

        // Paused, broadcasts are not heard; resuming reports the state reached meanwhile.
        mManager.pause();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the earlier NOT_MOUNTED entry is there; the MOUNTED broadcast was not reported.
        assertEquals(1, mHeard.size());
        mManager.resume();
        // Resume reports READY, the state reached while paused.
        assertEquals(CameraStorageManager.StorageState.READY, mHeard.get(1));
    }
}
