// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.annotations.Marker.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker extends Annotation {

    private final LatLng position;
    private final Icon icon;

    Marker(LatLng position, Icon icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The info windows come from the app's adapter, so the title is not kept.
     */
    public void setTitle(String title) {
    }
}
