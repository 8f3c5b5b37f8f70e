// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.sources.Source: a style source with its id.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String id;

    Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
