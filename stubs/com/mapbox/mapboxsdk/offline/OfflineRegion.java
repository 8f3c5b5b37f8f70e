// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.offline.OfflineRegion: a kept region. No tiles are fetched here, so
// activating it stores the tiles its bounds and zooms cover as downloaded, zoom by zoom, and it then goes inactive, as a finished
// download does.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private final OfflineManager manager;
    private final long id;
    private final OfflineTilePyramidRegionDefinition definition;
    private final byte[] metadata;
    private int state = STATE_INACTIVE;
    private int downloads;
    private OfflineRegionObserver observer;

    OfflineRegion(OfflineManager manager, long id, OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public long getID() {
        return id;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    /**
     * An activation downloads on the main thread, see download.
     */
    public void setDownloadState(int state) {
        this.state = state;
        if (state == STATE_ACTIVE) {
            int download = ++downloads;
            manager.handler.post(() -> download(download, 1));
        }
    }

    /**
     * Stores the tiles of one more zoom a turn and reports the status, until the last zoom is stored (the region then goes
     * inactive, as a finished download does) or the region is made inactive or activated again.
     */
    private void download(int download, int zooms) {
        if (state != STATE_ACTIVE || download != downloads)
            return;
        long[] tiles = tilesPerZoom();
        manager.storeTiles(this, Arrays.copyOf(tiles, Math.min(zooms, tiles.length)), minZoom());
        if (zooms >= tiles.length)
            state = STATE_INACTIVE;
        if (observer != null)
            observer.onStatusChanged(status());
        if (state == STATE_ACTIVE)
            manager.handler.post(() -> download(download, zooms + 1));
    }

    public void getStatus(OfflineRegionStatusCallback callback) {
        OfflineRegionStatus status = status();
        manager.handler.post(() -> callback.onStatus(status));
    }

    public void delete(OfflineRegionDeleteCallback callback) {
        manager.delete(this);
        manager.handler.post(callback::onDelete);
    }

    private OfflineRegionStatus status() {
        long required = 0;
        for (long tiles : tilesPerZoom())
            required += tiles;
        return new OfflineRegionStatus(state, manager.storedTiles(this), required);
    }

    private int minZoom() {
        return (int) Math.ceil(definition.getMinZoom());
    }

    /**
     * The tiles that the bounds touch at every whole zoom of the range, from the lowest.
     */
    private long[] tilesPerZoom() {
        LatLngBounds bounds = definition.getBounds();
        long[] count = new long[Math.max(0, (int) Math.floor(definition.getMaxZoom()) - minZoom() + 1)];
        for (int i = 0; i < count.length; i++) {
            double tiles = Math.pow(2, minZoom() + i);
            count[i] = span((bounds.getLonWest() + 180) / 360 * tiles, (bounds.getLonEast() + 180) / 360 * tiles, tiles)
                    * span(tileY(bounds.getLatNorth(), tiles), tileY(bounds.getLatSouth(), tiles), tiles);
        }
        return count;
    }

    /**
     * Whole tiles from the one holding start to the one holding end, where an end on a tile edge
     * does not reach into the next tile.
     */
    private static long span(double start, double end, double tiles) {
        long first = (long) Math.floor(Math.max(0, start) + 1e-9);
        long last = (long) Math.ceil(Math.min(tiles, end) - 1e-9) - 1;
        return Math.max(last, first) - first + 1;
    }

    private static double tileY(double latitude, double tiles) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * tiles;
    }

    static String toJson(OfflineTilePyramidRegionDefinition definition) {
        try {
            LatLngBounds bounds = definition.getBounds();
            return new JSONObject()
                    .put("style_url", definition.getStyleURL())
                    .put("bounds", new JSONArray().put(bounds.getLatSouth()).put(bounds.getLonWest()).put(bounds.getLatNorth()).put(bounds.getLonEast()))
                    .put("min_zoom", definition.getMinZoom())
                    .put("max_zoom", definition.getMaxZoom())
                    .put("pixel_ratio", definition.getPixelRatio())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static OfflineRegion fromJson(OfflineManager manager, long id, String json, byte[] metadata) {
        try {
            JSONObject definition = new JSONObject(json);
            JSONArray bounds = definition.getJSONArray("bounds");
            return new OfflineRegion(manager, id, new OfflineTilePyramidRegionDefinition(definition.optString("style_url", null),
                    LatLngBounds.from(bounds.getDouble(2), bounds.getDouble(3), bounds.getDouble(0), bounds.getDouble(1)),
                    definition.getDouble("min_zoom"), definition.getDouble("max_zoom"), (float) definition.getDouble("pixel_ratio")), metadata);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionStatusCallback {
        void onStatus(OfflineRegionStatus status);

        void onError(String error);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }
}
