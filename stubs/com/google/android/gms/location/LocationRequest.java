// Stand-in for the Play services class com.google.android.gms.location.LocationRequest: how often and after how much movement updates are wanted
// (updates come from the GPS provider at the fastest interval, so the interval and the priority are not kept).
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long fastestInterval = 600000;
    private float smallestDisplacement = 0;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        this.smallestDisplacement = smallestDisplacementMeters;
        return this;
    }
}
