/*
 * Wraps a Mapbox GeoJSON Feature with typed getters that return null when a property is absent or
 * null, instead of failing.
 */
package eu.zenrelia.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.models.Position;

public class FeaturePOI {

    private final Feature feature;

    public FeaturePOI(Feature feature) {
        this.feature = feature;
    }

    public String getString(String key) {
        return feature.hasNonNullValueForProperty(key) ? feature.getStringProperty(key) : null;
    }

    public Float getFloat(String key) {
        // Number properties are narrowed by floatValue, longValue or intValue, so a fraction such
        // as 3.7 becomes 3 as a Long or Integer.
        return feature.hasNonNullValueForProperty(key) ? feature.getNumberProperty(key).floatValue() : null;
    }

    public Long getLong(String key) {
        return feature.hasNonNullValueForProperty(key) ? feature.getNumberProperty(key).longValue() : null;
    }

    public Integer getInteger(String key) {
        return feature.hasNonNullValueForProperty(key) ? feature.getNumberProperty(key).intValue() : null;
    }

    public Position getPosition() {
        // Returns null unless the geometry's coordinates are a single Position, so line and
        // polygon features give null. GuidGenarator relies on this to reject polygon clicks.
        return feature.getGeometry() != null && feature.getGeometry().getCoordinates() instanceof Position ? (Position) feature.getGeometry().getCoordinates() : null;
    }

    public JsonArray getJsonArray(String key) {
        // The property must hold JSON text whose top level is an array. Otherwise getAsJsonArray
        // throws.
        return feature.hasNonNullValueForProperty(key) ? new JsonParser().parse(getString(key)).getAsJsonArray() : null;
    }

}
