// Stand-in for the Mapbox Maps SDK 5.x interface com.mapbox.mapboxsdk.camera.CameraUpdate.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
