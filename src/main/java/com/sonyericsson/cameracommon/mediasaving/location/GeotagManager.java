package com.sonyericsson.cameracommon.mediasaving.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.sonyericsson.cameracommon.settings.Geotag;
import com.sonyericsson.cameracommon.settings.SettingValue;
import com.sonyericsson.cameracommon.utility.CameraLogger;

/**
 * Keeps the current location for geotagging pictures while the geotag setting is on. Locations
 * come from the GPS and the network providers; a GPS location is preferred.
 */
public class GeotagManager {

    private static final String TAG = GeotagManager.class.getSimpleName();

    private static final long MIN_UPDATE_TIME_MS = 1000;
    private static final float MIN_UPDATE_DISTANCE_M = 0;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager mLocationManager;

    private LocationAcquiredListener mLocationAcquiredListener;

    private boolean mIsRequesting = false;

    private Location mGpsLocation;
    private Location mNetworkLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocationUpdated(location.getProvider(), location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            onLocationUpdated(provider, null);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public GeotagManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Turns geotagging on or off. On, locations are requested; off, the location is forgotten.
     * The listener is told the result.
     *
     * @param geotag The value of the GEO_TAG setting.
     */
    public synchronized void setGeotag(SettingValue geotag) {
        if (geotag == Geotag.ON) {
            requestLocationUpdates();
        } else {
            stopLocationUpdates();
        }
        notifyStatus();
    }

    /**
     * @return The latest location, from GPS if there is one, or null when geotagging is off or
     *         no location is known.
     */
    public synchronized Location getCurrentLocation() {
        return (mGpsLocation != null) ? mGpsLocation : mNetworkLocation;
    }

    public synchronized void setLocationAcquiredListener(LocationAcquiredListener listener) {
        mLocationAcquiredListener = listener;
    }

    /**
     * Tells the listener whether a location is acquired, and from which providers.
     */
    public synchronized void notifyStatus() {
        if (mLocationAcquiredListener == null) {
            return;
        }
        boolean isGps = (mGpsLocation != null);
        boolean isNetwork = (mNetworkLocation != null);
        if (isGps || isNetwork) {
            mLocationAcquiredListener.onAcquired(isGps, isNetwork);
        } else {
            mLocationAcquiredListener.onLost();
        }
    }

    /**
     * Stops the location updates and forgets the location; setGeotag starts them again.
     */
    public synchronized void releaseResource() {
        stopLocationUpdates();
    }

    /**
     * Stops the location updates and drops the listener.
     */
    public synchronized void release() {
        stopLocationUpdates();
        mLocationAcquiredListener = null;
    }

    private synchronized void onLocationUpdated(String provider, Location location) {
        if (!mIsRequesting) {
            return;
        }
        boolean wasGps = (mGpsLocation != null);
        boolean wasNetwork = (mNetworkLocation != null);
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            mGpsLocation = location;
        } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            mNetworkLocation = location;
        }
        // The listener is told only when a provider is acquired or lost.
        if (wasGps != (mGpsLocation != null) || wasNetwork != (mNetworkLocation != null)) {
            notifyStatus();
        }
    }

    private void requestLocationUpdates() {
        if (mIsRequesting || mLocationManager == null) {
            return;
        }
        for (String provider : PROVIDERS) {
            if (!mLocationManager.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS,
                        MIN_UPDATE_DISTANCE_M, mLocationListener, Looper.getMainLooper());
                mIsRequesting = true;
            } catch (SecurityException e) {
                // The location permission has not been granted.
                CameraLogger.w(TAG, "No location from " + provider, e);
            }
        }
    }

    private void stopLocationUpdates() {
        if (mIsRequesting) {
            mLocationManager.removeUpdates(mLocationListener);
            mIsRequesting = false;
        }
        mGpsLocation = null;
        mNetworkLocation = null;
    }
}
