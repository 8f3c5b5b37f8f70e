// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.layers.PropertyValue: a named style property value.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public T getValue() {
        return value;
    }
}
