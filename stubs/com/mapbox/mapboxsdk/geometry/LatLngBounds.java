// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.geometry.LatLngBounds (with its Builder): a north/east/south/west box.
package com.mapbox.mapboxsdk.geometry;

import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's class, this stub overrides neither equals nor hashCode, so two bounds with the
 * same edges are equal only when they are the same object.
 */
public class LatLngBounds {

    private final double latitudeNorth;
    private final double latitudeSouth;
    private final double longitudeEast;
    private final double longitudeWest;

    LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
        this.latitudeNorth = northLatitude;
        this.longitudeEast = eastLongitude;
        this.latitudeSouth = southLatitude;
        this.longitudeWest = westLongitude;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    /**
     * The whole Web Mercator world.
     */
    public static LatLngBounds world() {
        return new Builder()
                .include(new LatLng(85.05112878, 180))
                .include(new LatLng(-85.05112878, -180))
                .build();
    }

    public double getLatNorth() {
        return latitudeNorth;
    }

    public double getLatSouth() {
        return latitudeSouth;
    }

    public double getLonEast() {
        return longitudeEast;
    }

    public double getLonWest() {
        return longitudeWest;
    }

    public LatLng getNorthEast() {
        return new LatLng(latitudeNorth, longitudeEast);
    }

    public LatLng getNorthWest() {
        return new LatLng(latitudeNorth, longitudeWest);
    }

    public LatLng getSouthEast() {
        return new LatLng(latitudeSouth, longitudeEast);
    }

    public LatLng getSouthWest() {
        return new LatLng(latitudeSouth, longitudeWest);
    }

    public static final class Builder {

        private final List<LatLng> latLngList = new ArrayList<>();

        /**
         * A point equal to one already included is skipped.
         */
        public Builder include(LatLng latLng) {
            if (!latLngList.contains(latLng)) {
                latLngList.add(latLng);
            }
            return this;
        }

        /**
         * @throws InvalidLatLngBoundsException with fewer than 2 distinct points
         */
        public LatLngBounds build() {
            if (latLngList.size() < 2) {
                throw new InvalidLatLngBoundsException(latLngList.size());
            }
            double north = -90, south = 90, east = -Double.MAX_VALUE, west = Double.MAX_VALUE;
            for (LatLng latLng : latLngList) {
                north = Math.max(north, latLng.getLatitude());
                south = Math.min(south, latLng.getLatitude());
                east = Math.max(east, latLng.getLongitude());
                west = Math.min(west, latLng.getLongitude());
            }
            return from(north, east, south, west);
        }
    }
}
