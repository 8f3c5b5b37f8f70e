/*
 * Decodes a numeric tile id into slippy-map x, y and zoom, and turns them into geographic bounds
 * with the Web Mercator formulas. The id keeps y in its last four decimal digits, x in the four
 * digits before that, and the zoom in the digits above. For example, id 1208870552 gives z 12, x
 * 887 and y 552. Equality and hashing use only the id string.
 */
package eu.zenrelia.map;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class Tile {

    private String id;
    private int x;
    private int y;
    private int z;

    public Tile(String id) {
        this.id = id;
        // Long.valueOf throws NumberFormatException for a non-numeric id, so such a tile is never
        // created.
        long id_ = Long.valueOf(id);
        x = (int) ((id_ / 10000) % 10000);
        y = (int) (id_ % 10000);
        z = (int) (id_ / 100000000);
    }

    public String getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Integer.valueOf throws for any id beyond int range, which includes every zoom of 22 or more.
     */
    public int asInteger() {
        return Integer.valueOf(id);
    }

    public LatLngBounds getLatLngBounds() {
        // Tile y grows southward, so y + 1 gives the bottom edge and x + 1 gives the right edge.
        // The builder spans the two opposite corners.
        double bottomLat = latitudeFromTileY(getY() + 1, getZ());
        double leftLng = longitudeFromTileX(getX(), getZ());
        double topLat = latitudeFromTileY(getY(), getZ());
        double rightLng = longitudeFromTileX(getX() + 1, getZ());
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(topLat, rightLng));
        builder.include(new LatLng(bottomLat, leftLng));
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tile tile = (Tile) o;
        return this.id.equals(tile.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    private static double longitudeFromTileX(int xTile, int zoom) {
        // At zoom 1, x 0 gives -180 and x 1 gives 0 degrees.
        return ((xTile / Math.pow(2.0, zoom) * 360.0) - 180.0);
    }

    private static double latitudeFromTileY(int yTile, int zoom) {
        // This computes latitude as atan(sinh(n)), in degrees. At zoom 0, y 0 gives about 85.05
        // and y 1 about -85.05.
        double n = Math.PI - (2.0 * Math.PI * yTile) / Math.pow(2.0, zoom);
        return 180.0 / Math.PI * Math.atan(0.5 * (Math.exp(n) - Math.exp(-n)));
    }

    private static int xTileFromLongitude(double longitude, double zoom) {
        double tiles = Math.pow(2.0, zoom);
        return (int) Math.floor((longitude + 180) / 360.0 * tiles);
    }

    /**
     * This is the inverse of latitudeFromTileY. It floors the result to the tile that contains the
     * latitude.
     */
    private static int yTileFromLatitude(double latitude, double zoom) {
        double tiles = Math.pow(2.0, zoom);
        double latRad = Math.toRadians(latitude);
        return (int) Math.floor((1.0 - (Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI)) / 2.0 * tiles);
    }
}
