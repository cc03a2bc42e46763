package com.velnenor.android.addoncamera.selfportrait.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.velnenor.android.addoncamera.selfportrait.CameraSize;
import com.velnenor.android.addoncamera.selfportrait.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The review window after a capture (J12): it opens on the picture, and its buttons edit, share
 * and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReviewWindowTest {
    /** The camera screen the review buttons belong to, with its message popups. */
    public static class ReviewActivity extends BaseExtendedActivity {
        public ReviewActivity() {
            mMessagePopup = new MessagePopup(this);
        }
    }

    private final Uri mUri = Uri.parse("content://media/external/images/media/12");
    private final List<String> mEvents = new ArrayList<>();
    private ReviewActivity mActivity;
    private AutoReviewWindow mWindow;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(ReviewActivity.class).get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(mActivity.getContentResolver()).registerInputStreamSupplier(mUri,
                () -> new ByteArrayInputStream(jpeg.toByteArray()));
        CameraSize.getDisplayRect(mActivity);
        mWindow = (AutoReviewWindow) LayoutInflater.from(mActivity)
                .inflate(R.layout.auto_review, null);
    }

    private void open() {
        ReviewWindowListener listener = (ReviewWindowListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ReviewWindowListener.class},
                (proxy, method, args) -> {
                    mEvents.add(method.getName());
                    return null;
                });
        assertTrue(mWindow.open(mUri, "image/jpeg", new Rect(0, 0, 640, 480), 0, listener,
                (result, uri) -> mEvents.add("onDeleted " + result + " " + uri), 0));
    }

    private ReviewMenuButton button(int id) {
        return (ReviewMenuButton) mWindow.findViewById(id);
    }

    @Test
    public void deleteRemovesThePictureReportsItAndCloses() {
        open();
        button(R.id.auto_review_delete).select();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(mUri),
                shadowOf(mActivity.getContentResolver()).getDeletedUris());
        assertEquals(Arrays.asList("onReviewWindowOpen", "onDeleted true " + mUri,
                "onReviewWindowClose"), mEvents);
        assertEquals(View.INVISIBLE, mWindow.getVisibility());
    }

    @Test
    public void cancelledDeleteKeepsThePictureAndTheReview() {
        open();
        button(R.id.auto_review_delete).select();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(mActivity.getContentResolver()).getDeletedUris().isEmpty());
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
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(mUri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void timedReviewClosesAfterItsDuration() {
        mWindow.setDuration(3000);
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(Collections.singletonList("onReviewWindowOpen"), mEvents);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("onReviewWindowOpen", "onReviewWindowClose"), mEvents);
    }
}
