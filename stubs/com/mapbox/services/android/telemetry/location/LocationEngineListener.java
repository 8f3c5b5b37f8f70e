// Stand-in for the Mapbox telemetry 2.x (Maps SDK 5.x) interface com.mapbox.services.android.telemetry.location.LocationEngineListener.
package com.mapbox.services.android.telemetry.location;

import android.location.Location;

public interface LocationEngineListener {

    void onConnected();

    void onLocationChanged(Location location);
}
