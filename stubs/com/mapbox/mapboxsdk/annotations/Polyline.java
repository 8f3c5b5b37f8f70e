// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.annotations.Polyline.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Annotation {

    final List<LatLng> points = new ArrayList<>();
    int color = 0xFF000000;
    float width = 10;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
