// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.annotations.PolylineOptions (nothing is drawn here, so the points,
// width and colour are not kept).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolylineOptions {

    private final Polyline polyline = new Polyline();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
