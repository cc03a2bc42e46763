/*
 * Drives one capture through the review window on the simulated phone. It taps the capture button,
 * steps the main looper until the retouching progress bar shows, joins the retouching thread, then
 * waits for the review window and two stored pictures. The edit and share buttons must hand out
 * the second picture's URI. Delete, confirmed in its dialog, must remove that picture, hide the
 * review and return to standby. The analytics hits recorded since before the tap must be exactly
 * the four actions, in order.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.cameracommon.googleanalytics.service.AnalyticsService;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The review after a capture (auto review on by default): the window opens on the retouched
 * picture, and its edit, share and delete buttons act on it and report their actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewJobTest {

    /**
     * One simulated phone per test instance; tearDown closes it, so each test launches its own
     * activity.
     */
    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void reviewOpensOnThePictureAndEditsSharesAndDeletesIt() throws InterruptedException {
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        mPhone.feedFrames(1);
        // Hit count before the capture, so hitsSince at the end sees only the hits this test
        // caused and leaves out those from the launch.
        int hits = AnalyticsService.getHits().size();
        Shots.tapCaptureButton(mPhone);
        // The retouching ends, and both store requests run, before the original's store
        // completes: the looper runs one task at a time until the retouching starts, then waits.
        View retouching = activity.findViewById(R.id.photo_retouching_progressbar);
        // runOneTask rather than idling stops the loop at the first task that shows the bar, so
        // the tasks queued behind it stay pending.
        while (retouching.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Finds the retouching thread by its class's simple name and joins it with no timeout, so
        // retouching has ended before the looper is released; threads of any other class are
        // skipped.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("DoPictureRetouchingThread")) {
                thread.join();
            }
        }
        View review = activity.findViewById(R.id.auto_review_base);
        // Two MediaStore rows are expected, ordered by _ID: the original first and the retouched
        // picture second.
        assertTrue(Shots.waitFor(mPhone, () -> review.getVisibility() == View.VISIBLE
                && Shots.pictures(activity).size() == 2));
        assertEquals(CaptureState.STATE_PHOTO_STANDBY_DIALOG,
                activity.getStateMachine().getCaptureState());
        ImageView picture = activity.findViewById(R.id.auto_review_picture_image);
        // A width above zero shows the review holds a decoded bitmap; the cast fails if the
        // drawable is not a BitmapDrawable.
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 0);

        activity.findViewById(R.id.auto_review_edit).performClick();
        // getNextStartedActivity takes the edit intent off the queue, so the share check below
        // reads the activity started after it.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        Uri uri = edit.getData();
        List<String> pictures = Shots.pictures(activity);
        assertEquals(pictures.get(1), Shots.path(activity, uri)); // the retouched one

        activity.findViewById(R.id.auto_review_share).performClick();
        // Share starts a chooser, and the ACTION_SEND intent is carried in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Edit and share must name the same picture URI.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        activity.findViewById(R.id.auto_review_delete).performClick();
        // Confirms deletion through the positive button of the most recently shown dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        mPhone.settle();
        // Only the first row, the original, remains after delete.
        assertEquals(pictures.subList(0, 1), Shots.pictures(activity));
        assertEquals(View.INVISIBLE, review.getVisibility());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY,
                activity.getStateMachine().getCaptureState());
        // Exactly these four hits in this order, one each for capture, edit, share and delete; any
        // extra hit fails the comparison.
        assertEquals(List.of("RetouchCapture/Button/", "RetouchReview/Edit/1",
                "RetouchReview/Share/1", "RetouchReview/Delete/1"), Shots.hitsSince(hits));
    }
}
