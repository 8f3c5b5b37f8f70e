// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.maps.MapboxMap: draws nothing; it keeps the camera, the style's
// sources, layers and images, the markers and polylines and the listeners, and shows the selected marker's info window in its MapView.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap {

    private static final double MAX_LATITUDE = 85.05112878;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView mapView;
    private final Projection projection = new Projection(this);

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double minZoom = 0;
    private double maxZoom = 20;

    private String styleUrl;
    private final Map<String, Source> sources = new HashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    private long nextAnnotationId;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private Marker selectedMarker;
    private View infoWindow;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private final List<OnScrollListener> onScrollListeners = new CopyOnWriteArrayList<>();

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return projection;
    }

    public float getWidth() {
        return mapView.getWidth();
    }

    public float getHeight() {
        return mapView.getHeight();
    }

    float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
        if (cameraPosition.zoom < minZoom)
            jumpTo(cameraPosition);
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
        if (cameraPosition.zoom > maxZoom)
            jumpTo(cameraPosition);
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    /**
     * Nothing is animated: every camera move takes effect at once.
     */
    public void moveCamera(CameraUpdate update) {
        jumpTo(update.getCameraPosition(this));
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            handler.post(callback::onFinish);
    }

    public void resetNorth() {
        jumpTo(new CameraPosition(null, -1, -1, 0));
    }

    /**
     * A null target or a value of -1 keeps the current one. The zoom stays within the zoom
     * preferences and the latitude within the Mercator world.
     */
    private void jumpTo(CameraPosition position) {
        CameraPosition current = cameraPosition;
        LatLng target = position.target != null ? position.target : current.target;
        double zoom = position.zoom >= 0 ? position.zoom : current.zoom;
        cameraPosition = new CameraPosition(
                new LatLng(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, target.getLatitude())), target.getLongitude()),
                Math.max(minZoom, Math.min(maxZoom, zoom)),
                position.tilt >= 0 ? position.tilt : current.tilt,
                position.bearing >= 0 ? position.bearing : current.bearing);
        placeInfoWindow();
        CameraPosition changed = cameraPosition;
        handler.post(() -> {
            if (onCameraChangeListener != null)
                onCameraChangeListener.onCameraChange(changed);
        });
    }

    // Style

    public String getStyleUrl() {
        return styleUrl;
    }

    /**
     * As when a new style loads, the sources, layers and images added at run time are dropped.
     */
    public void setStyleUrl(String url, OnStyleLoadedListener callback) {
        styleUrl = url;
        sources.clear();
        layers.clear();
        images.clear();
        if (callback != null)
            handler.post(() -> callback.onStyleLoaded(url));
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public void removeImage(String name) {
        images.remove(name);
    }

    public Source getSource(String sourceId) {
        return sources.get(sourceId);
    }

    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    public Source removeSource(Source source) {
        return sources.remove(source.getId());
    }

    public Layer getLayer(String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId))
                return layer;
        }
        return null;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    /**
     * With no layer of that id the layer goes on top, as the style does.
     */
    public void addLayerBelow(Layer layer, String below) {
        Layer anchor = getLayer(below);
        layers.add(anchor != null ? layers.indexOf(anchor) : layers.size(), layer);
    }

    public Layer removeLayer(String layerId) {
        Layer layer = getLayer(layerId);
        layers.remove(layer);
        return layer;
    }

    public Layer removeLayer(Layer layer) {
        return removeLayer(layer.getId());
    }

    /**
     * Nothing is rendered and no tile is fetched, so only what the app added can be found: a symbol layer on a vector
     * source the app added draws, at the source's zoom, one symbol at the centre of each tile, whose "idzxy" is
     * z·10^8 + x·10^4 + y (the grid of offline map cells). A symbol counts when its centre lies in the rectangle, the
     * camera zoom is within the layer's range and the layer's filter lets it through.
     */
    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        List<Feature> features = new ArrayList<>();
        for (String layerId : layerIds) {
            Layer layer = getLayer(layerId);
            Source source = layer != null ? getSource(layer.getSourceId()) : null;
            if (!(layer instanceof SymbolLayer) || !(source instanceof VectorSource)
                    || cameraPosition.zoom < layer.getMinZoom() || cameraPosition.zoom >= layer.getMaxZoom())
                continue;
            Filter.Statement filter = ((SymbolLayer) layer).getFilter();
            int z = Math.round(((VectorSource) source).getTileSet().getMaxZoom());
            double tiles = Math.pow(2, z);
            LatLng topLeft = projection.fromScreenLocation(new PointF(coordinates.left, coordinates.top));
            LatLng bottomRight = projection.fromScreenLocation(new PointF(coordinates.right, coordinates.bottom));
            for (int x = (int) (Projection.x(topLeft.getLongitude()) * tiles); x <= Projection.x(bottomRight.getLongitude()) * tiles; x++) {
                for (int y = (int) (Projection.y(topLeft.getLatitude()) * tiles); y <= Projection.y(bottomRight.getLatitude()) * tiles; y++) {
                    LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 0.5) / tiles)))), (x + 0.5) / tiles * 360 - 180);
                    PointF point = projection.toScreenLocation(centre);
                    String id = String.valueOf(z * 100000000L + x * 10000L + y);
                    if (coordinates.contains(point.x, point.y) && (filter == null || Arrays.stream(filter.values).anyMatch(v -> id.equals(String.valueOf(v))))) {
                        JsonObject properties = new JsonObject();
                        properties.addProperty("idzxy", Long.valueOf(id));
                        features.add(Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(centre.getLongitude(), centre.getLatitude())), properties));
                    }
                }
            }
        }
        return features;
    }

    // Annotations

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        marker.setId(nextAnnotationId++);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        Polyline polyline = polylineOptions.getPolyline();
        polyline.setId(nextAnnotationId++);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void removeAnnotation(long id) {
        if (selectedMarker != null && selectedMarker.getId() == id)
            deselectMarkers();
        markers.removeIf(marker -> marker.getId() == id);
        polylines.removeIf(polyline -> polyline.getId() == id);
    }

    public void clear() {
        deselectMarkers();
        markers.clear();
        polylines.clear();
    }

    public List<Marker> getSelectedMarkers() {
        return selectedMarker != null ? Collections.singletonList(selectedMarker) : Collections.<Marker>emptyList();
    }

    /**
     * One marker is selected at a time. Its info window comes from the adapter; a click on the
     * window goes to the info window click listener and closes it unless the listener returns
     * true.
     */
    public void selectMarker(Marker marker) {
        if (marker == null || marker == selectedMarker)
            return;
        deselectMarkers();
        selectedMarker = marker;
        infoWindow = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (infoWindow != null) {
            infoWindow.setOnClickListener(v -> {
                if (onInfoWindowClickListener == null || !onInfoWindowClickListener.onInfoWindowClick(marker))
                    deselectMarkers();
            });
            mapView.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            placeInfoWindow();
        }
    }

    public void deselectMarkers() {
        if (infoWindow != null)
            mapView.removeView(infoWindow);
        infoWindow = null;
        selectedMarker = null;
    }

    /**
     * The window sits centred above the marker's icon, whose centre is the marker's position.
     */
    private void placeInfoWindow() {
        if (infoWindow != null) {
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            PointF point = projection.toScreenLocation(selectedMarker.getPosition());
            Icon icon = selectedMarker.getIcon();
            float iconHalfHeight = icon != null ? icon.getBitmap().getHeight() / 2f : 0;
            infoWindow.setX(point.x - infoWindow.getMeasuredWidth() / 2f);
            infoWindow.setY(point.y - iconHalfHeight - infoWindow.getMeasuredHeight());
        }
    }

    // Gestures from the MapView

    /**
     * A tap on a marker's icon (give or take 4 dp across and 10 dp up or down) toggles its
     * selection. A tap elsewhere deselects and is a map click.
     */
    void onTap(PointF point) {
        Marker hit = null;
        for (Marker marker : markers) {
            if (marker.getIcon() != null) {
                PointF position = projection.toScreenLocation(marker.getPosition());
                Bitmap bitmap = marker.getIcon().getBitmap();
                if (Math.abs(point.x - position.x) <= bitmap.getWidth() / 2f + 4 * density()
                        && Math.abs(point.y - position.y) <= bitmap.getHeight() / 2f + 10 * density())
                    hit = marker;
            }
        }
        if (hit != null && hit != selectedMarker)
            selectMarker(hit);
        else
            deselectMarkers();
        if (hit == null && onMapClickListener != null)
            onMapClickListener.onMapClick(projection.fromScreenLocation(point));
    }

    /**
     * The map follows a finger that moved by dx, dy pixels.
     */
    void onScroll(float dx, float dy) {
        jumpTo(new CameraPosition(projection.fromScreenLocation(new PointF(getWidth() / 2 - dx, getHeight() / 2 - dy)), -1, -1, -1));
        for (OnScrollListener listener : onScrollListeners)
            listener.onScroll();
    }

    // Listeners

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        this.infoWindowAdapter = infoWindowAdapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        onScrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        onScrollListeners.remove(listener);
    }

    /**
     * The MapView has no fling gesture, so the listener is not kept.
     */
    public void addOnFlingListener(OnFlingListener listener) {
    }

    public void removeOnFlingListener(OnFlingListener listener) {
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnScrollListener {
        void onScroll();
    }

    public interface OnFlingListener {
    }

    public interface OnStyleLoadedListener {
        void onStyleLoaded(String style);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
