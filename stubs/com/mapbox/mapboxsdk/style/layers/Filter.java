// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.layers.Filter: layer filter statements (operator, key, values).
package com.mapbox.mapboxsdk.style.layers;

import java.util.Arrays;

public class Filter {

    public static Statement eq(String key, Object value) {
        return new Statement("==", key, value);
    }

    public static Statement in(String key, Object... values) {
        return new Statement("in", key, values);
    }

    public static class Statement {

        public final String operator;
        public final String key;
        public final Object[] values;

        Statement(String operator, String key, Object... values) {
            this.operator = operator;
            this.key = key;
            this.values = values;
        }

        @Override
        public String toString() {
            return "[\"" + operator + "\", \"" + key + "\", " + Arrays.toString(values) + "]";
        }
    }
}
