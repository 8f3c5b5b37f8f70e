// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.annotations.MarkerOptions.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {

    private LatLng position;
    private Icon icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    /**
     * A null position passes here; the SDK throws InvalidMarkerPositionException.
     */
    public Marker getMarker() {
        return new Marker(position, icon);
    }
}
