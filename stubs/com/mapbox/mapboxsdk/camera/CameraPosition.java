// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.camera.CameraPosition (with its Builder); -1 and null mean "keep the current value".
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {

    public final double bearing;
    public final LatLng target;
    public final double tilt;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * Unlike the SDK's builder, this one has no tilt or bearing setters, so both always stay -1.
     */
    public static final class Builder {

        private double bearing = -1;
        private LatLng target = null;
        private double tilt = -1;
        private double zoom = -1;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
