// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.layers.SymbolLayer.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

    private Filter.Statement filter;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public Filter.Statement getFilter() {
        return filter;
    }

    public void setFilter(Filter.Statement filter) {
        this.filter = filter;
    }

    /**
     * The value last set, or null when none was set.
     */
    @SuppressWarnings("unchecked")
    public PropertyValue<String> getTextField() {
        return (PropertyValue<String>) properties.get("text-field");
    }

    /**
     * The value last set, or a null value when none was set.
     */
    @SuppressWarnings("unchecked")
    public PropertyValue<Float> getIconRotate() {
        PropertyValue<?> value = properties.get("icon-rotate");
        return value != null ? (PropertyValue<Float>) value : new PropertyValue<Float>("icon-rotate", null);
    }
}
