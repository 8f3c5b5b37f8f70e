// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.sources.TileSet: a TileJSON description of a tile source.
package com.mapbox.mapboxsdk.style.sources;

public class TileSet {

    private final String[] tiles;
    private Float minZoom;
    private Float maxZoom;

    public TileSet(String tilejson, String... tiles) {
        this.tiles = tiles;
    }

    public String[] getTiles() {
        return tiles;
    }

    public Float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public Float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }
}
