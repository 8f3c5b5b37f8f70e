// Stand-in for the maker's cz.eternal library: locations from coordinates, distances between them
// and their display.
package cz.eternal.location;

import android.location.Location;

import java.text.DecimalFormat;
import java.util.Locale;

public final class Locator {

    private Locator() {
    }

    /** Longitude comes first. */
    public static Location location(double longitude, double latitude) {
        Location location = new Location("");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    public static Location location(float longitude, float latitude) {
        return location((double) longitude, (double) latitude);
    }

    /** Distance in metres. */
    public static float distance(Location from, Location to) {
        return from.distanceTo(to);
    }

    /** Metres below one kilometre, e.g. "850 m", otherwise kilometres, e.g. "1.2 km". */
    public static String fmtDistance(float meters) {
        return meters < 1000 ? fmtDistanceM(meters) : fmtDistanceKM(meters, "###0.0");
    }

    /** Kilometres in the given DecimalFormat pattern. */
    public static String fmtDistance(float meters, String pattern) {
        return fmtDistanceKM(meters, pattern);
    }

    public static String fmtDistanceKM(float meters, String pattern) {
        return new DecimalFormat(pattern).format(meters / 1000) + " km";
    }

    public static String fmtDistanceM(float meters) {
        return new DecimalFormat("###0").format(meters) + " m";
    }

    /** A coordinate with a dot and the given number of decimals, as a URL or a reader expects. */
    public static String formatGEO(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
