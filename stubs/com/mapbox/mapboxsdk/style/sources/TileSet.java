// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.sources.TileSet: a TileJSON description of a tile source; no tile
// is fetched here, so only the maximum zoom is kept.
package com.mapbox.mapboxsdk.style.sources;

public class TileSet {

    private Float maxZoom;

    public TileSet(String tilejson, String... tiles) {
    }

    public void setMinZoom(float minZoom) {
    }

    public Float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }
}
