// Stand-in for the Mapbox telemetry 2.x (Maps SDK 5.x) class com.mapbox.services.android.telemetry.location.LocationEngine: hands on
// to Android's LocationManager, so fixes of its GPS provider are the engine's locations.
package com.mapbox.services.android.telemetry.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationEngine {

    private final LocationManager locationManager;
    private final List<LocationEngineListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener gpsListener = location -> {
        for (LocationEngineListener listener : listeners)
            listener.onLocationChanged(location);
    };
    private boolean connected;

    public LocationEngine(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Connects at once; the listeners hear of it on the main thread.
     */
    public void activate() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (LocationEngineListener listener : listeners)
                listener.onConnected();
        });
    }

    public void deactivate() {
        removeLocationUpdates();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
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
     * Needs the location permission.
     */
    public void requestLocationUpdates() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates() {
        locationManager.removeUpdates(gpsListener);
    }

    public void addLocationEngineListener(LocationEngineListener listener) {
        listeners.add(listener);
    }

    public boolean removeLocationEngineListener(LocationEngineListener listener) {
        return listeners.remove(listener);
    }
}
