/*
 * Checks that GeotagManager keeps the latest provider fix only while geotagging is on, and that it
 * tells its listener when a location is acquired or lost. The test grants location permissions to
 * the Robolectric application and pushes fixes through the shadow LocationManager. After each push
 * it drains the main looper before reading getCurrentLocation. Every listener callback is appended
 * to one list, so the last assertion pins the exact order and the flags of all reports.
 */
package com.sonyericsson.cameracommon.mediasaving.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sonyericsson.cameracommon.settings.Geotag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * With geotag on, the location that pictures are tagged with comes from the location
 * providers; off, there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class GeotagManagerTest {

    @Test
    public void geotagOnKeepsTheLocationAndOffForgetsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted on the shadow application, so location requests
        // are not refused inside the test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow lets the test inject fixes with simulateLocation instead of waiting for real
        // providers.
        ShadowLocationManager locations = shadowOf(
                (LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The list is final because the anonymous listener below writes into it; the final
        // assertion compares its whole contents in order.
        final List<String> heard = new ArrayList<String>();
        GeotagManager geotag = new GeotagManager(app);
        geotag.setLocationAcquiredListener(new LocationAcquiredListener() {
            @Override
            public void onAcquired(boolean isGps, boolean isNetwork) {
                heard.add("acquired gps=" + isGps + " network=" + isNetwork);
            }

            @Override
            public void onLost() {
                heard.add("lost");
            }
        });
        Location network = location(LocationManager.NETWORK_PROVIDER, 35.6);
        Location gps = location(LocationManager.GPS_PROVIDER, 35.7);

        // With geotagging off, a gps fix still reaches the location service, but the manager must
        // not keep it.
        geotag.setGeotag(Geotag.OFF);
        locations.simulateLocation(gps);
        // Draining the main looper runs queued deliveries, so the manager has seen the fix before
        // the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(geotag.getCurrentLocation());

        geotag.setGeotag(Geotag.ON);
        locations.simulateLocation(network);
        shadowOf(Looper.getMainLooper()).idle();
        // A delta of 0 demands the exact latitude that was set: 35.6 from the network fix.
        assertEquals(35.6, geotag.getCurrentLocation().getLatitude(), 0);
        // The later gps fix (35.7) must replace the network one as the current location.
        locations.simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.7, geotag.getCurrentLocation().getLatitude(), 0);

        geotag.setGeotag(Geotag.OFF);
        // No looper drain comes first, so turning geotagging off has to clear the location at
        // once.
        assertNull(geotag.getCurrentLocation());
        // Two 'lost' reports come before the network fix is acquired. When the gps fix arrives,
        // gps becomes true and network stays true. The final switch to off adds one more 'lost'.
        assertEquals(List.of("lost", "lost", "acquired gps=false network=true",
                "acquired gps=true network=true", "lost"), heard);
    }

    /**
     * Builds a fix for the given provider and latitude, with a fixed longitude and the current
     * time as its timestamp.
     */
    private static Location location(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(139.7);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
