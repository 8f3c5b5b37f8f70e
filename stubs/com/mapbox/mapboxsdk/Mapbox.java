// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.Mapbox: keeps the application context and gives the location
// engine (nothing is fetched here, so the access token is not kept).
package com.mapbox.mapboxsdk;

import android.content.Context;

import com.mapbox.services.android.telemetry.location.LocationEngine;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private LocationEngine locationEngine;

    private Mapbox(Context context) {
        this.context = context;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new Mapbox(appContext);
        return instance;
    }

    public static synchronized LocationEngine getLocationEngine() {
        if (instance.locationEngine == null)
            instance.locationEngine = new LocationEngine(instance.context);
        return instance.locationEngine;
    }
}
