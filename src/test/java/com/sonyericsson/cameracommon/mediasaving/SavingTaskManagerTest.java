/*
 * Stores two JPEGs through SavingTaskManager. One goes to a writable path under DCIM, the other to
 * a path whose parent is a regular file. The test then checks the MediaStore row of the written
 * picture, the order and content of both reports, and the error popup for the failure. Reports
 * arrive through StoreDataCallback on the main looper, so the test idles the looper repeatedly
 * until both have come.
 */
package com.sonyericsson.cameracommon.mediasaving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored picture lands in its file and in MediaStore, and each store is reported
 * exactly once, as a failure (shown to the user) when its file cannot be written.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingTaskManagerTest {

    /**
     * Each report is result, filename and uri joined by spaces.
     */
    private final List<String> mReports = new ArrayList<String>();

    /**
     * TakenStatus holds the callback only through a WeakReference. This field keeps it strongly
     * reachable for the whole test.
     */
    private final SavingTaskManager.StoreDataCallback mCallback =
            new SavingTaskManager.StoreDataCallback() {
                @Override
                public void onStoreComplete(TakenStatus status, int result, String filename,
                        Uri uri) {
                    mReports.add(result + " " + filename + " " + uri);
                }
            };

    @Test
    public void storedPictureIsInItsFileAndMediaStoreAndUnwritableOneFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SavingTaskManager manager = new SavingTaskManager(activity, new MessagePopup(activity),
                new CameraStorageManager(activity));
        Location location = new Location("gps");
        // The latitude is checked again in the MediaStore row.
        location.setLatitude(35.6);
        location.setLongitude(139.7);
        // 1234567890000 is expected back as datetaken and 90 as orientation.
        TakenStatus status = new TakenStatus(1234567890000L, 90, location, 640, 480,
                "image/jpeg", ".JPG", null, 0, 0, false,
                new WeakReference<SavingTaskManager.StoreDataCallback>(mCallback), 0);
        File dcim = new File(DcfPathBuilder.getInstance().getDcimDirectory());
        File picture = new File(dcim, "XPERIA/BEAUTYSHOT/DSC_1.JPG");
        File blocker = new File(dcim, "blocker");
        picture.getParentFile().mkdirs(); // the app makes its directory
        // blocker is a plain file, so DSC_2.JPG cannot be created under it and that store fails.
        blocker.createNewFile();
        File unwritable = new File(blocker, "DSC_2.JPG");
        // The bytes start and end with the JPEG markers FF D8 and FF D9. The file written is later
        // compared byte for byte.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

        assertTrue(manager.canPushStoreTask());
        // Both stores are queued one after the other, and the reports are later expected in this
        // same order.
        manager.storePicture(jpeg, status, false, Uri.fromFile(picture), true);
        manager.storePicture(jpeg, status, false, Uri.fromFile(unwritable), true);
        // Each store is reported on the UI thread.
        for (int i = 0; i < 100 && mReports.size() < 2; i++) {
            // Up to 100 rounds of 100 ms, about ten seconds, stopping as soon as two reports are
            // in.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Cursor row = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Only the written picture has a row.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        String path = row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA));
        assertEquals(picture.getPath(), path); // the legacy storage of a KitKat app
        assertArrayEquals(jpeg, Files.readAllBytes(new File(path).toPath()));
        assertEquals(1234567890000L, row.getLong(row.getColumnIndex("datetaken")));
        assertEquals(jpeg.length, row.getInt(row.getColumnIndex("_size")));
        assertEquals(90, row.getInt(row.getColumnIndex("orientation")));
        assertEquals(35.6, row.getDouble(row.getColumnIndex("latitude")), 0);
        // is_pending 0 means the entry is complete.
        assertEquals(0, row.getInt(row.getColumnIndex("is_pending")));
        // Success reports 0, the path and the content URI ending in the row id. Failure reports -1
        // with a null filename.
        assertEquals(List.of("0 " + path + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                + "/" + row.getLong(row.getColumnIndex("_id")), "-1 null "), mReports);
        row.close();

        // The failed store tells the user.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.cam_strings_memory_full_save_failed_txt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
