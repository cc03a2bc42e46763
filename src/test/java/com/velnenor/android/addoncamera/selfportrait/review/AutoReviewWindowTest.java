/*
 * Tests the review window shown after a capture, using a real MediaStore row that holds a small
 * JPEG. setUp inserts and writes the picture and inflates the window. open() attaches a proxy
 * listener and a delete callback that append to one event list, so each test can assert the exact
 * order of callbacks. The delete tests check the row count and visibility after a dialog button.
 * The edit and share tests inspect the intents the activity started, and the timed test moves the
 * looper clock around the window's duration.
 */
package com.velnenor.android.addoncamera.selfportrait.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.velnenor.android.addoncamera.selfportrait.CameraSize;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The review window after a capture: it opens on the picture, and its buttons edit, share
 * and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReviewWindowTest {
    /**
     * Every listener call and delete result is appended here in the order it arrives; each test
     * instance gets a new list.
     */
    private final List<String> mEvents = new ArrayList<>();
    private SelfPortraitActivity mActivity;
    private Uri mUri;
    private AutoReviewWindow mWindow;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(SelfPortraitActivity.class).get();
        ContentResolver resolver = mActivity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The window opens the URI of this inserted row, and the delete must remove that row.
        mUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Closing the stream through try-with-resources finishes the JPEG before any test opens
        // the window on it.
        try (OutputStream jpeg = resolver.openOutputStream(mUri)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        CameraSize.getDisplayRect(mActivity);
        // The window is inflated with no parent, so it is tested apart from any view tree of the
        // activity.
        mWindow = (AutoReviewWindow) LayoutInflater.from(mActivity)
                .inflate(R.layout.auto_review, null);
    }

    private void open() {
        // The proxy handles every listener method the same way: it records the method's name and
        // returns null. The tests can therefore match names such as onReviewWindowOpen and
        // onReviewWindowClose without a handwritten listener.
        ReviewWindowListener listener = (ReviewWindowListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ReviewWindowListener.class},
                (proxy, method, args) -> {
                    mEvents.add(method.getName());
                    return null;
                });
        // open must report success. The delete callback records its result and the URI as one
        // string, for example "onDeleted true " followed by the URI.
        assertTrue(mWindow.open(mUri, "image/jpeg", new Rect(0, 0, 640, 480), 0, listener,
                (result, uri) -> mEvents.add("onDeleted " + result + " " + uri), 0));
    }

    private int countRows() {
        try (Cursor rows = mActivity.getContentResolver().query(mUri, null, null, null, null)) {
            // The count is one while the picture exists and zero once the delete has removed it.
            return rows.getCount();
        }
    }

    private ReviewMenuButton button(int id) {
        return (ReviewMenuButton) mWindow.findViewById(id);
    }

    @Test
    public void deleteRemovesThePictureReportsItAndCloses() {
        open();
        button(R.id.auto_review_delete).select();
        // The delete button only asks. The row goes only after the dialog's positive button is
        // clicked and the looper idles, which runs the delete and the close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, countRows());
        // Order matters: the delete result is reported before the window reports closing.
        assertEquals(Arrays.asList("onReviewWindowOpen", "onDeleted true " + mUri,
                "onReviewWindowClose"), mEvents);
        assertEquals(View.INVISIBLE, mWindow.getVisibility());
    }

    @Test
    public void cancelledDeleteKeepsThePictureAndTheReview() {
        open();
        button(R.id.auto_review_delete).select();
        // Declining leaves the row in place, sends no further event and keeps the window visible.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, countRows());
        assertEquals(Collections.singletonList("onReviewWindowOpen"), mEvents);
        assertEquals(View.VISIBLE, mWindow.getVisibility());
    }

    @Test
    public void editHandsThePictureToAnEditor() {
        open();
        button(R.id.auto_review_edit).select();

        Intent edit = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(mUri, edit.getData());
        assertEquals("image/jpeg", edit.getType());
        // The editor is handed a content URI, so it also needs the read grant set on the intent.
        assertTrue((edit.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareOffersThePictureToTheAppsThatSendIt() {
        open();
        button(R.id.auto_review_share).select();

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(mActivity.getText(R.string.cam_strings_file_share_title_txt),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual SEND intent, which carries the picture URI as its stream
        // extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(mUri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void timedReviewClosesAfterItsDuration() {
        mWindow.setDuration(3000);
        open();
        // At 2900 ms of a 3000 ms duration the window is still open. 200 ms more, 3100 in all,
        // passes the duration and the close arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(Collections.singletonList("onReviewWindowOpen"), mEvents);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("onReviewWindowOpen", "onReviewWindowClose"), mEvents);
    }
}
