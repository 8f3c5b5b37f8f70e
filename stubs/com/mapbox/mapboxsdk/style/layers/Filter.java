// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.layers.Filter: layer filter statements, of which only the values
// are read here (the grid cell ids that MapboxMap.queryRenderedFeatures lets through).
package com.mapbox.mapboxsdk.style.layers;

public class Filter {

    public static Statement eq(String key, Object value) {
        return new Statement(value);
    }

    public static Statement in(String key, Object... values) {
        return new Statement(values);
    }

    public static class Statement {

        public final Object[] values;

        Statement(Object... values) {
            this.values = values;
        }
    }
}
