/*
 * Tests picture taking end to end. setUp installs, launches and feeds two frames so the preview is
 * running, and records the analytics hit count so each test reads only its own hits. Each test
 * triggers a capture. assertStoredWithThumbnail then waits for two stored files and a thumbnail,
 * and checks the names, the decoding and the size of both files. The button test also checks the
 * Exif marks and the MediaStore orientation across camera switches.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static android.media.ExifInterface.TAG_CUSTOM_RENDERED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.mediasaving.DcfPathBuilder;
import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.android.addoncamera.selfportrait.controller.StateMachineController.CaptureState;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingList.Shortcut;
import com.velnenor.cameracommon.googleanalytics.service.AnalyticsService;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Taking a picture with the capture button and with the focus and camera keys: the original
 * and the retouched JPEG land in DCIM under the names the app gives them, with their MediaStore
 * rows, and the thumbnail shows the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobTest {

    private final Phone mPhone = new Phone();
    private SelfPortraitActivity mActivity;
    /**
     * Holds the size of the shared hit list after setup; hitsSince reads only the entries added
     * past it.
     */
    private int mHits;

    @Before
    public void setUp() {
        Phone.install();
        mActivity = mPhone.launch();
        // Two frames are fed before any capture is attempted.
        mPhone.feedFrames(2);
        mHits = AnalyticsService.getHits().size();
    }

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void captureButtonStoresOriginalAndRetouchedPictureAndThumbnail() throws IOException {
        Shots.tapCaptureButton(mPhone);

        assertStoredWithThumbnail();
        // The retouched copy carries the original's Exif, marked as custom rendered.
        List<String> taken = Shots.pictures(mActivity);
        // A value of -1 would mean the tag is missing altogether; 0 and 1 tell the original at
        // index 0 from the retouched file at index 1.
        assertEquals(0, new ExifInterface(taken.get(0)).getAttributeInt(TAG_CUSTOM_RENDERED, -1));
        assertEquals(1, new ExifInterface(taken.get(1)).getAttributeInt(TAG_CUSTOM_RENDERED, -1));
        assertTrue(Shots.hitsSince(mHits).contains("RetouchCapture/Button/"));

        // Taken as the screen is laid out, the pictures stand upright, also after camera switches
        // (to the back camera and back to the reopened front one).
        for (int pictures = 4; pictures <= 6; pictures += 2) {
            // Each pass waits for the review, closes it, switches the camera, lets the new camera
            // draw two frames and captures. pictures goes 4 then 6 because each capture adds an
            // original and a retouched file.
            assertTrue(Shots.waitFor(mPhone, () -> mActivity.getStateMachine().getCaptureState()
                    == CaptureState.STATE_PHOTO_STANDBY_DIALOG)); // the review shows
            mActivity.findViewById(R.id.auto_review_base).performClick(); // a tap closes it
            SettingsUi.tapTray(mPhone, Shortcut.FACING);
            mPhone.feedFrames(2);
            Shots.tapCaptureButton(mPhone);
            // The count is copied to an effectively final local because the loop counter itself
            // cannot be captured by the lambda.
            int stored = pictures;
            assertTrue(Shots.waitFor(mPhone, () -> Shots.pictures(mActivity).size() == stored));
        }
        // Six rows are expected, all with orientation "0": three captures of two files each.
        assertEquals(Collections.nCopies(6, "0"),
                Shots.column(mActivity, MediaStore.Images.Media.ORIENTATION));
    }

    @Test
    public void focusThenCameraKeyStoresBothPictures() {
        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS);
        mPhone.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA);
        mPhone.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS);

        assertStoredWithThumbnail();
        assertTrue(Shots.hitsSince(mHits).contains("RetouchCapture/Key/"));
    }

    private void assertStoredWithThumbnail() {
        ImageView thumbnail = mActivity.findViewById(R.id.content_thumbnail);
        // The boolean from waitFor is asserted, so a timeout fails the test here rather than at a
        // later index.
        assertTrue(Shots.waitFor(mPhone, () -> Shots.pictures(mActivity).size() == 2
                && thumbnail.getDrawable() != null));
        List<String> pictures = Shots.pictures(mActivity);
        String original = pictures.get(0);
        String dir = DcfPathBuilder.getInstance().getDcimDirectory() + "/XPERIA/BEAUTYSHOT/";
        // The original must be DSC_, 17 digits and .JPG, directly in this folder under DCIM.
        assertTrue(original, original.matches(dir + "DSC_\\d{17}\\.JPG"));
        int styleId = mActivity.getRetouchingEngineHandler().getDefaultRetouchingMode().styleId;
        // The retouched name is derived from the original: with a default style id of 3, DSC_x.JPG
        // would become DSC_x_beauty_style_3.JPG.
        assertEquals(original.replace(".JPG", "_beauty_style_" + styleId + ".JPG"),
                pictures.get(1));
        for (String path : pictures) {
            Bitmap picture = BitmapFactory.decodeFile(path);
            assertNotNull(path, picture);
            assertEquals(mActivity.getRetouchingEngineHandler().getPictureSize().width(),
                    Math.max(picture.getWidth(), picture.getHeight()));
        }
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
    }
}
