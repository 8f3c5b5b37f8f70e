package eu.zenrelia.poi;

import java.io.Serializable;

/**
 * One place of a planned route: start, waypoint or destination. A place built with no arguments
 * has no name yet, which marks it as still to be chosen.
 */
public class NavigationPlace implements Serializable {

    private final String name;
    private final double latitude;
    private final double longitude;

    public NavigationPlace() {
        this(null, 0, 0);
    }

    public NavigationPlace(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * For callers holding float coordinates, which Kotlin does not widen to double by itself.
     */
    public NavigationPlace(String name, float latitude, float longitude) {
        this(name, (double) latitude, (double) longitude);
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
