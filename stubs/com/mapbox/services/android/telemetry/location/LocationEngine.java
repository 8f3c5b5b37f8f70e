// Stand-in for the Mapbox telemetry 2.x (Maps SDK 5.x) class com.mapbox.services.android.telemetry.location.LocationEngine: hands on
// to Android's LocationManager, so fixes of its GPS provider are the engine's locations.
package com.mapbox.services.android.telemetry.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationEngine {

    private final LocationManager locationManager;
    private final LocationListener gpsListener = location -> {
    };

    public LocationEngine(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * There is nothing to connect to.
     */
    public void activate() {
    }

    public void deactivate() {
        removeLocationUpdates();
    }

    /**
     * The GPS provider's last fix, or null without one or without the location permission.
     */
    public Location getLastLocation() {
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Needs the location permission. The GPS provider's fixes keep the last location current.
     */
    public void requestLocationUpdates() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates() {
        locationManager.removeUpdates(gpsListener);
    }
}
