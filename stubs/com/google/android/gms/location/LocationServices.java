// Stand-in for the Play services class com.google.android.gms.location.LocationServices: the fused provider hands on to Android's
// LocationManager, so fixes of its GPS provider reach the listeners.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

        private final Map<LocationListener, android.location.LocationListener> gpsListeners = new HashMap<>();

        /**
         * Needs the location permission. Updates come on the main thread, at most once per the
         * request's fastest interval and its smallest displacement.
         */
        @Override
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener gpsListener = listener::onLocationChanged;
            locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), request.getSmallestDisplacement(), gpsListener, Looper.getMainLooper());
            gpsListeners.put(listener, gpsListener);
        }

        @Override
        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener gpsListener = gpsListeners.remove(listener);
            if (gpsListener != null)
                locationManager(client).removeUpdates(gpsListener);
        }

        private LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    };

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
