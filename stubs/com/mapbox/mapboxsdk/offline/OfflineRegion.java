// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.offline.OfflineRegion: a kept region. No tiles are fetched here, so
// activating it counts the tiles its bounds and zooms cover as downloaded and it then goes inactive, as a finished download does.
package com.mapbox.mapboxsdk.offline;

import android.util.Base64;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private final OfflineManager manager;
    private final long id;
    private final OfflineTilePyramidRegionDefinition definition;
    private final byte[] metadata;
    private boolean downloaded;
    private int state = STATE_INACTIVE;
    private OfflineRegionObserver observer;

    OfflineRegion(OfflineManager manager, long id, OfflineTilePyramidRegionDefinition definition, byte[] metadata, boolean downloaded) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
        this.downloaded = downloaded;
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
     * An activation completes on the main thread, unless the region is made inactive first.
     */
    public void setDownloadState(int state) {
        this.state = state;
        if (state == STATE_ACTIVE) {
            manager.handler.post(() -> {
                if (this.state == STATE_ACTIVE) {
                    downloaded = true;
                    this.state = STATE_INACTIVE;
                    manager.save(this);
                    if (observer != null)
                        observer.onStatusChanged(status());
                }
            });
        }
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
        long tiles = tileCount();
        return new OfflineRegionStatus(state, downloaded ? tiles : 0, tiles);
    }

    /**
     * The tiles of every whole zoom in the range that the bounds touch.
     */
    private long tileCount() {
        LatLngBounds bounds = definition.getBounds();
        long count = 0;
        for (int zoom = (int) Math.ceil(definition.getMinZoom()); zoom <= definition.getMaxZoom(); zoom++) {
            double tiles = Math.pow(2, zoom);
            count += span((bounds.getLonWest() + 180) / 360 * tiles, (bounds.getLonEast() + 180) / 360 * tiles, tiles)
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

    String toJson() {
        try {
            LatLngBounds bounds = definition.getBounds();
            return new JSONObject()
                    .put("styleURL", definition.getStyleURL())
                    .put("north", bounds.getLatNorth())
                    .put("east", bounds.getLonEast())
                    .put("south", bounds.getLatSouth())
                    .put("west", bounds.getLonWest())
                    .put("minZoom", definition.getMinZoom())
                    .put("maxZoom", definition.getMaxZoom())
                    .put("pixelRatio", definition.getPixelRatio())
                    .put("metadata", metadata != null ? Base64.encodeToString(metadata, Base64.NO_WRAP) : null)
                    .put("downloaded", downloaded)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static OfflineRegion fromJson(OfflineManager manager, long id, String json) {
        try {
            JSONObject o = new JSONObject(json);
            OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(o.optString("styleURL", null),
                    LatLngBounds.from(o.getDouble("north"), o.getDouble("east"), o.getDouble("south"), o.getDouble("west")),
                    o.getDouble("minZoom"), o.getDouble("maxZoom"), (float) o.getDouble("pixelRatio"));
            String metadata = o.optString("metadata", null);
            return new OfflineRegion(manager, id, definition, metadata != null ? Base64.decode(metadata, Base64.NO_WRAP) : null, o.getBoolean("downloaded"));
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
