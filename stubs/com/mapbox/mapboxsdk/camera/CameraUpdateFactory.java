// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.camera.CameraUpdateFactory: camera moves to a position or to fit bounds.
package com.mapbox.mapboxsdk.camera;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }

    /**
     * Fits the bounds into the map view less the padding (pixels), centred in the padded area,
     * with the current bearing and tilt.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        return mapboxMap -> {
            Projection projection = mapboxMap.getProjection();
            CameraPosition current = mapboxMap.getCameraPosition();
            float width = mapboxMap.getWidth();
            float height = mapboxMap.getHeight();
            PointF ne = projection.toScreenLocation(bounds.getNorthEast());
            PointF sw = projection.toScreenLocation(bounds.getSouthWest());
            // Mercator pixels scale by 2^zoom, so the zoom change follows from the ratio of
            // the padded view to the bounds as they are on screen now.
            double scale = Math.min((width - paddingLeft - paddingRight) / (ne.x - sw.x),
                    (height - paddingTop - paddingBottom) / (sw.y - ne.y));
            double zoom = current.zoom + Math.log(scale) / Math.log(2);
            zoom = Math.max(mapboxMap.getMinZoomLevel(), Math.min(mapboxMap.getMaxZoomLevel(), zoom));
            double factor = Math.pow(2, zoom - current.zoom);
            float paddedCenterX = paddingLeft + (width - paddingLeft - paddingRight) / 2;
            float paddedCenterY = paddingTop + (height - paddingTop - paddingBottom) / 2;
            PointF target = new PointF(
                    (float) ((ne.x + sw.x) / 2 + (width / 2 - paddedCenterX) / factor),
                    (float) ((ne.y + sw.y) / 2 + (height / 2 - paddedCenterY) / factor));
            return new CameraPosition(projection.fromScreenLocation(target), zoom, current.tilt, current.bearing);
        };
    }
}
