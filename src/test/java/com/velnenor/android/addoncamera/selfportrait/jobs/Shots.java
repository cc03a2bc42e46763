package com.velnenor.android.addoncamera.selfportrait.jobs;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.cameracommon.googleanalytics.service.AnalyticsService;
import com.velnenor.stubs.Phone;
import com.velnenor.stubs.ShadowCameraDevice;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the user does and sees in the capture jobs' tests: the capture button, pictures, hits. */
final class Shots {

    private Shots() {
    }

    /** A finger put down in the middle of the capture button and lifted there. */
    static void tapCaptureButton(Phone phone) {
        View button = phone.activity().findViewById(R.id.main_button);
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        phone.touch(button, MotionEvent.ACTION_DOWN, x, y);
        phone.touch(button, MotionEvent.ACTION_UP, x, y);
    }

    /** Lets the phone run until done (at most about 20 s of looper time); returns done. */
    static boolean waitFor(Phone phone, BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            phone.settle();
            SystemClock.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** The parameters the camera was last set to. */
    static Camera.Parameters camera() {
        return ReflectionHelpers.callInstanceMethod(ShadowCameraDevice.opened(), "getParameters");
    }

    /** The paths of the pictures in MediaStore, oldest first. */
    static List<String> pictures(Context context) {
        return column(context, MediaStore.Images.Media.DATA);
    }

    /** The column of the pictures' MediaStore rows, oldest first. */
    static List<String> column(Context context, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor rows = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {column}, null, null,
                MediaStore.Images.Media._ID)) {
            while (rows.moveToNext()) {
                values.add(rows.getString(0));
            }
        }
        return values;
    }

    /** The path of a picture's MediaStore row, or null without the row. */
    static String path(Context context, Uri uri) {
        try (Cursor row = context.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** The analytics hits sent since the service had the given number, "category/action/label". */
    static List<String> hitsSince(int count) {
        List<String> result = new ArrayList<>();
        List<AnalyticsService.Hit> hits = AnalyticsService.getHits();
        for (AnalyticsService.Hit hit : hits.subList(count, hits.size())) {
            result.add(hit.category + "/" + hit.action + "/" + hit.label);
        }
        return result;
    }
}
