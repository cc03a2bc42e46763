/*
 * Turns geotagging on through the common settings preferences and grants the location permissions
 * before install and launch. It then feeds a location through the shadow LocationManager. The
 * indicator must stay hidden until a location arrives. After one capture, the camera parameters
 * must carry the GPS values and each MediaStore row must carry the latitude and longitude.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;

import com.velnenor.android.addoncamera.selfportrait.R;
import com.velnenor.android.addoncamera.selfportrait.SelfPortraitActivity;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Geotag: with the common geotag setting on and a location known, the indicator shows, the
 * camera is given the location for the picture's EXIF, and both pictures' MediaStore rows carry
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeotagJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void picturesCarryTheLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // This is written before launch, so the app reads geotag ON at start-up; the file name is
        // the package name plus "_commonsettings".
        app.getSharedPreferences(app.getPackageName() + "_commonsettings", Context.MODE_PRIVATE)
                .edit().putString("GEO_TAG", "ON").commit();
        // Both fine and coarse location are granted before the app starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Phone.install();
        SelfPortraitActivity activity = mPhone.launch();
        mPhone.feedFrames(1);
        View indicator = activity.findViewById(R.id.geo_tag_indicator);
        // The indicator stays gone while no location is known, even with geotag on.
        assertEquals(View.GONE, indicator.getVisibility());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(59.3293);
        location.setLongitude(18.0686);
        location.setAltitude(28);
        // The time is in milliseconds; the camera's gps-timestamp is in seconds, so 1500000000000
        // / 1000 gives the 1500000000 checked below.
        location.setTime(1500000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // settle delivers the simulated fix to the app before the indicator is read.
        mPhone.settle();
        assertEquals(View.VISIBLE, indicator.getVisibility());

        Shots.tapCaptureButton(mPhone);
        assertTrue(Shots.waitFor(mPhone, () -> Shots.pictures(activity).size() == 2));
        // The parameters hold the GPS values as strings, so the altitude set as 28 reads back as
        // "28.0".
        Camera.Parameters camera = Shots.camera();
        assertEquals("59.3293", camera.get("gps-latitude"));
        assertEquals("18.0686", camera.get("gps-longitude"));
        assertEquals("28.0", camera.get("gps-altitude"));
        assertEquals("1500000000", camera.get("gps-timestamp"));
        try (Cursor rows = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE},
                null, null, null)) {
            // Two rows are expected, the original and the retouched file, and both must carry the
            // location; the 1e-9 delta allows for double rounding.
            assertEquals(2, rows.getCount());
            while (rows.moveToNext()) {
                assertEquals(59.3293, rows.getDouble(0), 1e-9);
                assertEquals(18.0686, rows.getDouble(1), 1e-9);
            }
        }
    }
}
