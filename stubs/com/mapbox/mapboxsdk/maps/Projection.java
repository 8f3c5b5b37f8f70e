// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.maps.Projection: Web Mercator with 512 dp tiles and the camera target at the view's centre (bearing and tilt are not drawn).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {

    private final MapboxMap mapboxMap;

    Projection(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        return new PointF(
                (float) ((x(location.getLongitude()) - x(camera.target.getLongitude())) * worldSize + mapboxMap.getWidth() / 2),
                (float) ((y(location.getLatitude()) - y(camera.target.getLatitude())) * worldSize + mapboxMap.getHeight() / 2));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double x = x(camera.target.getLongitude()) + (point.x - mapboxMap.getWidth() / 2) / worldSize;
        double y = y(camera.target.getLatitude()) + (point.y - mapboxMap.getHeight() / 2) / worldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        float width = mapboxMap.getWidth();
        float height = mapboxMap.getHeight();
        LatLng farLeft = fromScreenLocation(new PointF(0, 0));
        LatLng farRight = fromScreenLocation(new PointF(width, 0));
        LatLng nearLeft = fromScreenLocation(new PointF(0, height));
        LatLng nearRight = fromScreenLocation(new PointF(width, height));
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight);
    }

    /**
     * The world's width in pixels at this zoom.
     */
    private double worldSize(double zoom) {
        return 512 * mapboxMap.density() * Math.pow(2, zoom);
    }

    /**
     * Longitude as a share of the world's width, from 0 at -180 to 1 at 180.
     */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Latitude as a share of the Mercator world's height, from 0 at the top.
     */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
