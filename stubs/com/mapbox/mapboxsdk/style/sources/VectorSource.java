// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.sources.VectorSource.
package com.mapbox.mapboxsdk.style.sources;

public class VectorSource extends Source {

    private final TileSet tileSet;

    public VectorSource(String id, TileSet tileSet) {
        super(id);
        this.tileSet = tileSet;
    }

    public TileSet getTileSet() {
        return tileSet;
    }
}
