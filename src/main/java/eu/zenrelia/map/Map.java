/*
 * Puts a MapboxMap that may be absent behind calls that check for it, so callers can use camera,
 * marker, layer and drawing operations before a map is set or after it is removed; most of these
 * do nothing or return null or an empty list while no map is attached. Three pieces of state are
 * shared between calls. An icon cache keyed by drawable resource id means each marker bitmap is
 * padded and turned into an Icon once. A set of symbol layer ids, filled by
 * refreshMapDownloadSymbolLayer, is read by removeLayer, removeAddedSymbolLayers and
 * queryRenderedFeatures. A chained camera listener is installed on each map passed to
 * setMapboxMap. Markers added here are also registered with the MarkerManager, which clearMap
 * empties together with the map.
 */
package eu.zenrelia.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.mapbox.services.commons.geojson.Feature;

import cz.eternal.util.EmptinessChecker;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.MapDownloadImage;
import eu.zenrelia.enums.MapType;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.Pins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.mapbox.mapboxsdk.style.layers.Filter.eq;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textFont;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textMaxWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;

public class Map {

    private static final String TAG = Map.class.getSimpleName();

    /**
     * Null until setMapboxMap receives a map; every attached check reads this field.
     */
    private MapboxMap mapboxMap;
    private MarkerManager markerManager;
    /**
     * Icons are keyed by the pin's marker drawable resource id, so pins that share a drawable
     * share one Icon.
     */
    private IconCache iconMemoryCache = new IconCache();
    /**
     * Holds only the ids of symbol layers created by refreshMapDownloadSymbolLayer; this set also
     * limits which layers queryRenderedFeatures searches.
     */
    private Set<String> addedSymbolLayerIds = new HashSet<>();
    /**
     * Kept apart from the map, so listeners added before a map is attached, or while it is
     * swapped, stay registered and start receiving events once setMapboxMap installs the chain.
     */
    private ChainedOnCameraChangeListener chainedOnCameraChangeListener = new ChainedOnCameraChangeListener();

    public Map(MarkerManager markerManager) {
        this.markerManager = markerManager;
    }

    public boolean isMapAttached() {
        return this.mapboxMap != null;
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /**
     * A new map gets the chain as its camera listener; passing null clears the listener on the map
     * being detached, so the chain stops receiving its events.
     */
    public void setMapboxMap(MapboxMap mapboxMap) {
        if (mapboxMap != null)
            mapboxMap.setOnCameraChangeListener(this.chainedOnCameraChangeListener);
        else if (this.mapboxMap != null)
            this.mapboxMap.setOnCameraChangeListener(null);

        this.mapboxMap = mapboxMap;
    }

    public void registerImage(MapDownloadImage image) {
        if (isMapAttached()) {
            // The bitmap is registered under the image's name, which is the name the download
            // symbol layers pass to iconImage.
            this.mapboxMap.addImage(image.getName(), BitmapFactory.decodeResource(ZenreLia.App.getContext().getResources(), image.getDrawableResourceId()));
        }
    }

    public void unregisterImage(MapDownloadImage image) {
        if (isMapAttached()) {
            this.mapboxMap.removeImage(image.getName());
        }
    }

    public void removeMapSource(String sourceId) {
        if (isMapAttached()) {
            Source countriesSource = this.mapboxMap.getSource(sourceId);
            // A source that is not in the style is silently ignored.
            if (countriesSource != null)
                this.mapboxMap.removeSource(countriesSource);
        }
    }

    public void removeAddedSymbolLayers() {
        // Iterates over a copy because removeLayer removes each id from addedSymbolLayerIds, and
        // changing a HashSet while looping over it would throw ConcurrentModificationException.
        Set<String> layerIds = new HashSet<>(this.addedSymbolLayerIds);

        for (String layerId : layerIds)
            removeLayer(layerId);
    }

    public void setMinMaxZoomPreference(float min, float max) {
        if (isMapAttached()) {
            this.mapboxMap.setMinZoomPreference(min);
            this.mapboxMap.setMaxZoomPreference(max);
        }
    }

    public void removeLayer(String layerId) {
        if (isMapAttached()) {
            Layer layer = this.mapboxMap.getLayer(layerId);
            if (layer != null) {
                this.mapboxMap.removeLayer(layer);
            }
            // The id is dropped from the tracked set even when the style no longer has the layer,
            // but only while a map is attached.
            this.addedSymbolLayerIds.remove(layerId);
        }
    }

    @Nullable
    public Source ensureMapSource(String sourceId, MapType mapType) {
        if (isMapAttached()) {
            // Returns the existing source with this id, so repeated calls do not add duplicates.
            Source source = this.mapboxMap.getSource(sourceId);
            if (source == null) {
                // The first argument is the TileJSON spec version; minimum and maximum zoom are
                // both set to the map type's grid zoom, so the grid tiles come from that single
                // zoom level.
                TileSet tileSet = new TileSet("2.1.0", mapType.getGridUrl());
                tileSet.setMinZoom(mapType.getGridZoom());
                tileSet.setMaxZoom(mapType.getGridZoom());
                source = new VectorSource(sourceId, tileSet);
                this.mapboxMap.addSource(source);
            }
            return source;
        } else return null;
    }

    @Nullable
    public Double getZoom() {
        if (isMapAttached()) {
            // Returns null rather than a default when detached, so callers must handle a missing
            // zoom.
            return this.mapboxMap.getCameraPosition().zoom;
        } else return null;
    }

    @Nullable
    public LatLng screenToLocation(PointF point) {
        return (isMapAttached()) ? this.mapboxMap.getProjection().fromScreenLocation(point) : null;
    }

    @Nullable
    public LineLayer addMapDownloadLineLayer(String layerId, String sourceId, MapType mapType) {
        if (isMapAttached()) {
            // The id must be unused or belong to a LineLayer, otherwise this cast fails.
            LineLayer countriesLineLayer = (LineLayer) this.mapboxMap.getLayer(layerId);
            // The layer is built only once; if it already exists, its properties are left
            // unchanged.
            if (countriesLineLayer == null) {
                float lineWidth = ZenreLia.App.getContext().getResources().getDimension(R.dimen.mapDownload_line_width);
                countriesLineLayer = new LineLayer(layerId, sourceId);
                countriesLineLayer.setSourceLayer(mapType.getGridLayerSource());
                countriesLineLayer.setProperties(
                        PropertyFactory.visibility(Property.VISIBLE),
                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                        PropertyFactory.lineColor(Color.BLACK),
                        PropertyFactory.lineDasharray(new Float[]{3f, 3f}),
                        PropertyFactory.lineWidth(lineWidth)
                );
                countriesLineLayer.setMinZoom(MapOfflineManager.MIN_LAYER_ZOOM);
                countriesLineLayer.setMaxZoom(MapOfflineManager.MAX_LAYER_ZOOM);
                this.mapboxMap.addLayer(countriesLineLayer);
            }
            // Returns the layer read back from the map rather than the local object.
            return (LineLayer) this.mapboxMap.getLayer(layerId);
        } else return null;
    }

    /**
     * Turns the ids into an "in" filter on the tile identification property, so the layer draws
     * only features whose id is listed; a null or empty array gives a null filter, which leaves
     * the layer's current filter unchanged.
     */
    @Nullable
    public SymbolLayer refreshMapDownloadSymbolLayer(String layerId, String sourceId, MapDownloadImage mapDownloadImage, String manualTextField, Float degreesOffset, Integer... filterRemove) {
        Filter.Statement filter = null;
        if (filterRemove != null && filterRemove.length > 0)
            filter = Filter.in(MapOfflineManager.TILE_IDENTIFICATION_PARAMETER, (Object[]) filterRemove);

        return refreshMapDownloadSymbolLayer(layerId, sourceId, mapDownloadImage, manualTextField, degreesOffset, filter);
    }

    @Nullable
    public SymbolLayer refreshMapDownloadSymbolLayer(String layerId, String sourceId, MapDownloadImage mapDownloadImage, String manualTextField, Float degreesOffset, Filter.Statement filter) {
        if (isMapAttached()) {
            // The id must be unused or belong to a SymbolLayer, otherwise this cast fails.
            SymbolLayer countriesLayer = (SymbolLayer) this.mapboxMap.getLayer(layerId);
            if (countriesLayer == null) {
                countriesLayer = new SymbolLayer(layerId, sourceId);
                countriesLayer.setSourceLayer("vt_centroid");
                countriesLayer.setProperties(
                        PropertyFactory.textField((manualTextField != null) ? manualTextField : "{size_text}"),
                        PropertyFactory.textFont(new String[]{"Open Sans Semibold"}),
                        PropertyFactory.textSize(12f),
                        PropertyFactory.textColor(Color.BLACK),
                        PropertyFactory.textOffset(new Float[]{0f, 1.95f}),
                        PropertyFactory.textHaloColor(Color.WHITE),
                        PropertyFactory.textHaloWidth(1.5f),
                        PropertyFactory.iconImage(mapDownloadImage.getName()),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.visibility(Property.VISIBLE)
                );
                countriesLayer.setMinZoom(5.8f);
                countriesLayer.setMaxZoom(MapOfflineManager.MAX_LAYER_ZOOM);
                this.mapboxMap.addLayer(countriesLayer);
                this.addedSymbolLayerIds.add(layerId);
            }

            // A null filter keeps whatever filter the layer already has, so this method cannot
            // clear a filter.
            if (filter != null)
                countriesLayer.setFilter(filter);

            // Without an offset the rotation is reset to 0
            float currentRotation = 0;
            // The offset builds on the current rotation: with 90 already set, an offset of 45
            // gives 135, and a second call with 45 gives 180.
            if (degreesOffset != null) {
                PropertyValue<Float> iconRotate = countriesLayer.getIconRotate();
                if (iconRotate != null && !iconRotate.isNull() && iconRotate.getValue() != null)
                    currentRotation = iconRotate.getValue();

                currentRotation += degreesOffset;
            }
            // Reapplied here so an existing layer also picks up a new text, icon image or
            // rotation.
            countriesLayer.setProperties(
                    PropertyFactory.textField((manualTextField != null) ? manualTextField : "{size_text}"),
                    PropertyFactory.iconImage(mapDownloadImage.getName()),
                    PropertyFactory.iconRotate(currentRotation)
            );
            return (SymbolLayer) this.mapboxMap.getLayer(layerId);
        } else return null;
    }

    @Nullable
    public PointF latLng2pointF(LatLng latLng) {
        // Returns null when detached or when latLng is null, which latLng2rectF relies on.
        return (this.isMapAttached() && latLng != null) ? this.mapboxMap.getProjection().toScreenLocation(latLng) : null;
    }

    @Nullable
    public RectF latLng2rectF(LatLng latLng, int sizeDimenId) {
        RectF pointRect = null;
        PointF point = latLng2pointF(latLng);
        if (point != null) {

            int size = ZenreLia.App.getContext().getResources().getDimensionPixelOffset(sizeDimenId);
            int sizeDiv2 = (size / 2);

            // Builds a square around the point; a 48 px dimension gives sizeDiv2 = 24, so the
            // point (100, 200) becomes (76, 176, 124, 224), and an odd 49 px also gives 24 through
            // integer division.
            pointRect = new RectF(point.x - sizeDiv2, point.y - sizeDiv2, point.x + sizeDiv2, point.y + sizeDiv2);
        }

        return pointRect;
    }

    public List<Feature> queryRenderedFeatures(RectF pointRect) {
        // Starts with an empty list so callers never receive null when detached or when the
        // rectangle is null.
        List<Feature> features = new ArrayList<>();
        if (isMapAttached() && pointRect != null) {
            // Only tracked download symbol layers are queried, so features from other layers are
            // never returned.
            String[] layerIds = addedSymbolLayerIds.toArray(new String[0]);
            features = this.mapboxMap.queryRenderedFeatures(pointRect, layerIds);
        }
        return features;
    }

    public String queryRenderedFeature(String propertyName, RectF pointRect) {

        List<Feature> features = queryRenderedFeatures(pointRect);
        Log.i(TAG, "Features in area: " + features);
        String found = null;
        // Only the first feature is read because of the break: the result is its property, or null
        // when there are no features or that feature lacks the property.
        for (Feature feature : features) {
            Log.i(TAG, "Features in area: " + feature.getProperties());
            found = feature.getStringProperty(propertyName);
            break;
        }
        return found;
    }

    public void addMarkers(Pins pins) {
        if (EmptinessChecker.isNoneEmpty(pins.getList())) {
            // Each pin goes through addMarker, which skips null pins and does nothing while
            // detached.
            for (Pin pin : pins.getList()) {
                addMarker(pin);
            }
        }
    }

    @Nullable
    public Marker addMarker(Pin pin) {
        Marker addedMarker = null;
        // Returns null when detached or when the pin is null; otherwise the marker is created and
        // registered.
        if (isMapAttached() && pin != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(pin.getLatitude(), pin.getLongitude()));

            // Custom icon's hotspot is in the center, so the icon is padded to double height
            IconFactory iconFactory = IconFactory.getInstance(ZenreLia.App.getContext());

            // On a cache miss the drawable must be a BitmapDrawable for the cast; the padded icon
            // is then stored so later pins with the same resource skip the decoding and padding.
            Icon icon = this.iconMemoryCache.getIcon(pin.getMarkerResourceId());
            if (icon == null) {
                icon = iconFactory.fromBitmap(makeDoubleHeight(((BitmapDrawable) ContextCompat.getDrawable(ZenreLia.App.getContext(), pin.getMarkerResourceId())).getBitmap()));
                this.iconMemoryCache.putIcon(pin.getMarkerResourceId(), icon);
            }

            markerOptions.icon(icon);
            addedMarker = this.mapboxMap.addMarker(markerOptions);
            // Registering the marker with its pin is what lets selectMarkerWithAnimation find it
            // later through findMarkerByPin.
            this.markerManager.add(addedMarker, pin);
        }
        return addedMarker;
    }

    /**
     * Copies the source pixels into the top half of a new ARGB_8888 bitmap twice as tall and
     * leaves the bottom half transparent; for example, a 32x40 icon becomes 32x80 with the
     * original in rows 0 to 39.
     */
    private Bitmap makeDoubleHeight(Bitmap bmp) {

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[height * width];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        Bitmap doubled = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
        doubled.setPixels(pixels, 0, width, 0, 0, width, height);

        return doubled;
    }

    public void clearMap() {
        if (this.isMapAttached()) {
            // Map annotations and the marker manager are cleared together so the manager keeps no
            // entries for markers that are gone.
            this.mapboxMap.clear();
            this.markerManager.clear();
        }
    }

    public void easeCameraTo(LatLng latLng, Double zoom) {
        if (this.isMapAttached()) {
            CameraPosition.Builder position = new CameraPosition.Builder();
            // Only non-null arguments are set on the position, and the ease runs over 1000 ms.
            if (latLng != null)
                position.target(latLng);
            if (zoom != null)
                position.zoom(zoom);
            this.mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(position.build()), 1000);
        }
    }

    public void easeCameraTo(Location location) {
        if (this.isMapAttached() && location != null) {
            this.easeCameraTo(new LatLng(location.getLatitude(), location.getLongitude()), null);
        }
    }

    public void moveCameraTo(LatLng latLng, double defaultZoomMin, double zoomMax, boolean animated) {
        if (this.isMapAttached()) {
            Double zoom = this.getZoom();
            if (zoom != null) {
                // Clamps the current zoom to the range: with a minimum of 10 and a maximum of 16,
                // a zoom of 3 becomes 10, 18 becomes 16 and 12 is kept.
                if (zoom < defaultZoomMin) zoom = defaultZoomMin;
                else if (zoom > zoomMax) zoom = zoomMax;
            }

            this.moveCameraTo(latLng, zoom, animated);
        }
    }

    public void moveCameraTo(LatLng latLng, Double zoom, boolean animated) {
        if (this.isMapAttached()) {
            CameraPosition.Builder position = new CameraPosition.Builder();
            if (latLng != null)
                position.target(latLng);

            if (zoom != null)
                position.zoom(zoom);

            // Animated moves take 1000 ms; otherwise the camera jumps at once.
            if (animated) {
                this.mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position.build()), 1000);
            } else {
                this.mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position.build()));
            }
        }
    }

    public void moveCameraTo(Location location, boolean animated) {
        if (this.isMapAttached()) {
            // A null location passes a null target, so the call changes neither target nor zoom.
            this.moveCameraTo((location != null) ? new LatLng(location.getLatitude(), location.getLongitude()) : null, null, animated);
        }
    }

    public void animateCameraTo(Pins pins, MapboxMap.CancelableCallback callback) {
        if (this.isMapAttached()) {
            List<LatLng> points = new ArrayList<>();
            // Pins without a LatLng are skipped.
            for (Pin pin : pins.getList()) {
                LatLng latLng = pin.getLatLng();
                if (latLng != null)
                    points.add(latLng);
            }
            if (EmptinessChecker.isNotEmpty(points)) {
                // A single point is centred with the current zoom and the callback is not passed
                // on; two or more points go to the bounds-fitting overload with the callback; no
                // points means no camera move.
                if (points.size() < 2) {
                    this.moveCameraTo(points.get(0), null, true);
                } else {
                    this.animateCameraTo(points, callback);
                }
            }
        }
    }

    public void animateCameraTo(List<LatLng> latLngs, MapboxMap.CancelableCallback callback) {
        if (this.isMapAttached() && EmptinessChecker.isNotEmpty(latLngs)) {

            LatLngBounds.Builder bounds = new LatLngBounds.Builder();

            // Samples about 100 points at most: 250 points give step 2, so indices 0, 2 up to 248
            // (125 points) are included, while 50 points give step 1 and all are used.
            int step = Math.max(latLngs.size() / 100, 1);

            for (int i = 0; i < latLngs.size(); i += step) {
                bounds.include(latLngs.get(i));
            }
            try {
                this.animateCameraTo(bounds.build(), callback);
            } catch (InvalidLatLngBoundsException e) {
                if (EmptinessChecker.isNotEmpty(latLngs) && latLngs.size() > 0)
                    this.moveCameraTo(latLngs.get(0), null, true);
            }
        }
    }

    private int convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Converts with the system display density, px = dp * densityDpi / 160; for example, 150
        // dp at 480 dpi gives 450 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public void animateCameraTo(LatLngBounds latLngBounds, MapboxMap.CancelableCallback callback) {
        if (this.isMapAttached()) {

            // The top padding is larger than the 40 dp used on the other sides, so the fitted
            // bounds sit lower on the screen.
            int topPadding = this.convertDpToPixel(150);
            int leftPadding = this.convertDpToPixel(40);
            int rightPadding = this.convertDpToPixel(40);
            int bottomPadding = this.convertDpToPixel(40);
            // The callback gets the result of this 1000 ms bounds animation.
            this.mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, leftPadding, topPadding, rightPadding, bottomPadding), 1000, callback);
        }
    }

    public void selectMarkerWithAnimation(Pin pin, Double zoom) {

        // The marker is looked up before any popups are hidden; if the pin has no marker,
        // selectMarker gets null and skips the selection, while the camera still moves.
        Marker marker = markerManager.findMarkerByPin(pin);
        this.deselectMarkers();

        this.moveCameraTo(pin.getLatLng(), zoom, true);
        this.selectMarker(marker);
    }

    public void addCameraChangeListener(@NonNull MapboxMap.OnCameraChangeListener listener) {
        // Works even before a map is attached, because the chain is installed on the map later.
        this.chainedOnCameraChangeListener.add(listener);
    }

    public void removeCameraChangeListener(@NonNull MapboxMap.OnCameraChangeListener listener) {
        this.chainedOnCameraChangeListener.remove(listener);
    }

    public void addOnScrollListener(@NonNull MapboxMap.OnScrollListener listener) {
        // Unlike camera listeners, scroll and fling listeners go straight to the map: they are
        // dropped while detached and are not carried over to a map set later.
        if (this.isMapAttached())
            this.mapboxMap.addOnScrollListener(listener);
    }

    public void addOnFlingListener(@NonNull MapboxMap.OnFlingListener listener) {
        if (this.isMapAttached())
            this.mapboxMap.addOnFlingListener(listener);
    }

    public void removeOnScrollListener(@NonNull MapboxMap.OnScrollListener listener) {
        if (this.isMapAttached())
            this.mapboxMap.removeOnScrollListener(listener);
    }

    public void removeOnFlingListener(@NonNull MapboxMap.OnFlingListener listener) {
        if (this.isMapAttached())
            this.mapboxMap.removeOnFlingListener(listener);
    }

    public void selectMarker(Marker marker) {
        if (this.isMapAttached() && marker != null)
            this.mapboxMap.selectMarker(marker); // Shows Marker info popup
    }

    public void deselectMarkers() {
        if (this.isMapAttached())
            this.mapboxMap.deselectMarkers(); // Hides Marker info popup
    }

    public void removeMarker(long annotationId) {
        // Only the map annotation is removed; the marker manager is left unchanged, unlike in
        // clearMap.
        if (this.isMapAttached())
            this.mapboxMap.removeAnnotation(annotationId);
    }

    public void resetNorth() {
        if (this.isMapAttached())
            this.mapboxMap.resetNorth();
    }

    public void drawNavigation(List<LatLng> latLngs) {
        if (this.isMapAttached()) {
            Context context = ZenreLia.App.getContext();
            Resources resources = context.getResources();
            // Navigation is always drawn in the first trip colour.
            TripColor trackColor = TripColor.COLOR_1;

            // The wider outer line is added first and the narrower inner line on top, which gives
            // an outlined track.
            this.mapboxMap.addPolyline(new PolylineOptions()
                    .addAll(latLngs)
                    .width(resources.getDimensionPixelSize(R.dimen.trackLineWidth_outter))
                    .color(ContextCompat.getColor(context, trackColor.getOutterColorResourceId())));

            this.mapboxMap.addPolyline(new PolylineOptions()
                    .addAll(latLngs)
                    .width(resources.getDimensionPixelSize(R.dimen.trackLineWidth_inner))
                    .color(ContextCompat.getColor(context, trackColor.getColorResourceId())));
        }
    }

    /**
     * Draws each segment of each trek as its own outer and inner polyline pair, so separate
     * segments are not joined; a null gpx draws nothing.
     */
    public void drawGpx(Gpx gpx, @ColorRes int innerLineColorId, @ColorRes int outterLineColorId) {
        if (this.isMapAttached()) {
            Context context = ZenreLia.App.getContext();
            Resources resources = context.getResources();

            if (gpx != null) {

                for (Gpx.GpxTrek gpxTrek : gpx.getTreks()) {
                    for (Gpx.GpxTrekSegment gpxTrackSegment : gpxTrek.getTrekSegments()) {

                        List<LatLng> latLngs = new ArrayList<>();
                        for (Gpx.GpxTrekPoint trkPt : gpxTrackSegment.getTrekPoints()) {
                            latLngs.add(new LatLng(trkPt.getLatitude(), trkPt.getLongitude()));
                        }

                        mapboxMap.addPolyline(new PolylineOptions()
                                .addAll(latLngs)
                                .width(resources.getDimensionPixelSize(R.dimen.trackLineWidth_outter))
                                .color(ContextCompat.getColor(context, outterLineColorId)));

                        mapboxMap.addPolyline(new PolylineOptions()
                                .addAll(latLngs)
                                .width(resources.getDimensionPixelSize(R.dimen.trackLineWidth_inner))
                                .color(ContextCompat.getColor(context, innerLineColorId)));

                    }
                }
            }
        }
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    @Nullable
    public String getStyleUrl() {
        return (this.isMapAttached()) ? this.mapboxMap.getStyleUrl() : null;
    }

    public void setStyleUrl(String newStyleUrl, MapboxMap.OnStyleLoadedListener listener) {
        // newStyleUrl must not be null; when it equals the current style URL nothing reloads and
        // the listener is not called.
        if (this.isMapAttached() && !newStyleUrl.equals(this.mapboxMap.getStyleUrl()))
            this.mapboxMap.setStyleUrl(newStyleUrl, listener);
    }

    private String getFBPoiLayerId(Language language) {
        // Each language gets its own POI layer id, formed from its string code.
        return "fb_poi_layer_id_" + language.getStringCode();
    }

    public void hidePoiWithPreferedLanguages() {
        if (this.isMapAttached()) {
            // Checks every language, not only the preferred ones, so layers from earlier
            // preference lists are removed too.
            for (Language language : Language.values()) {
                String fbPoiLayerId = this.getFBPoiLayerId(language);
                SymbolLayer layer = (SymbolLayer) this.mapboxMap.getLayer(fbPoiLayerId);
                if (layer != null)
                    this.mapboxMap.removeLayer(fbPoiLayerId);
            }
        }
    }

    public void showPoiWithPreferedLanguages() {
        if (this.isMapAttached()) {
            // Adds a POI layer for each preferred language that does not have one yet; existing
            // layers are kept, including those for languages no longer preferred.
            List<Language> languages = ZenreLia.App.getPreferences().getLanguages();
            Collections.reverse(languages); // each layer is added below the same anchor layer

            // With preferences [cs, en], the reversed order adds en below the anchor first and
            // then cs directly under the anchor, so the first preferred language is drawn on top.
            for (Language language : languages) {
                String fbPoiLayerId = this.getFBPoiLayerId(language);
                SymbolLayer layer = (SymbolLayer) this.mapboxMap.getLayer(fbPoiLayerId);
                if (layer == null) {
                    SymbolLayer fbPoiLayer = createStyleLayerWithLang(language, "countries");
                    this.mapboxMap.addLayerBelow(fbPoiLayer, "mapbox-location-shadow");
                }
            }
        }
    }

    private SymbolLayer createStyleLayerWithLang(Language language, String source) {

        String layerId = this.getFBPoiLayerId(language);
        SymbolLayer symbolLayer = new SymbolLayer(layerId, source);
        symbolLayer.setSourceLayer("poi");
        // "{icon}-32" and "{name}" are style tokens filled from each POI feature's icon and name
        // properties.
        symbolLayer.setProperties(
                iconImage("{icon}-32"),
                textField("{name}"),
                textOffset(new Float[]{0f, 2f}),
                textFont(new String[]{"Open Sans Semibold"}),
                textSize(11f),
                textMaxWidth(64f),
                textColor(Color.rgb(88, 8, 8)),
                textHaloColor(Color.rgb(229, 223, 204)),
                textHaloWidth(1.5f)
        );
        // Limits the layer to features whose lang property equals this language's code.
        symbolLayer.setFilter(eq("lang", language.getStringCode()));
        return symbolLayer;
    }
}
