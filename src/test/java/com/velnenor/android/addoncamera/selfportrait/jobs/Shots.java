package com.velnenor.android.addoncamera.selfportrait.jobs;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.cameracommon.googleanalytics.service.AnalyticsService;
import com.velnenor.stubs.Phone;
import com.velnenor.stubs.ShadowCameraDevice;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the user does and sees in the capture jobs' tests: touches, keys, pictures, hits. */
final class Shots {

    private Shots() {
    }

    /** A finger put down in the middle of the view and lifted there. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f,
                view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps the shown view whose accessibility text is the given one (settings items carry their
     * text there), as the user taps the item showing it.
     */
    static void tapDescribed(Phone phone, String description) {
        View item = described(phone.activity().getWindow().getDecorView(), description);
        if (item == null) {
            throw new AssertionError("Nothing shown is described as " + description);
        }
        item.performClick();
        phone.settle();
    }

    private static View described(View view, String description) {
        if (!view.isShown()) {
            return null;
        }
        if (description.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = described(group.getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses the self-timer value in the menu (the tray's last item) and closes the menu. */
    static void chooseSelfTimer(Phone phone, String value) {
        Context context = phone.activity();
        String menu = context.getString(R.string.cam_strings_accessibility_menu_txt);
        tapDescribed(phone, menu);
        tapDescribed(phone, context.getString(R.string.cam_strings_self_timer_title_txt) + " "
                + context.getString(R.string.cam_strings_settings_off_txt));
        tapDescribed(phone, value);
        tapDescribed(phone, menu);
    }

    static void key(Activity activity, int action, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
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
        List<String> paths = new ArrayList<>();
        try (Cursor rows = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media._ID)) {
            while (rows.moveToNext()) {
                paths.add(rows.getString(0));
            }
        }
        return paths;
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
