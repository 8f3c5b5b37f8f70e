// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.annotations.Annotation: the base of markers and polylines, with the id the map gives it.
package com.mapbox.mapboxsdk.annotations;

public abstract class Annotation {

    private long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
