// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.style.layers.PropertyFactory: builds the style property values, named as in the style spec.
package com.mapbox.mapboxsdk.style.layers;

import android.graphics.Color;

import java.util.Locale;

/**
 * Each value is built as a plain PropertyValue here, whereas the SDK builds a LayoutPropertyValue
 * or a PaintPropertyValue depending on the property's kind.
 */
public class PropertyFactory {

    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }

    public static PropertyValue<String> lineJoin(String value) {
        return new PropertyValue<>("line-join", value);
    }

    public static PropertyValue<String> lineCap(String value) {
        return new PropertyValue<>("line-cap", value);
    }

    public static PropertyValue<String> lineColor(int value) {
        return new PropertyValue<>("line-color", rgba(value));
    }

    public static PropertyValue<Float[]> lineDasharray(Float[] value) {
        return new PropertyValue<>("line-dasharray", value);
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<String> textField(String value) {
        return new PropertyValue<>("text-field", value);
    }

    public static PropertyValue<String[]> textFont(String[] value) {
        return new PropertyValue<>("text-font", value);
    }

    public static PropertyValue<Float> textSize(Float value) {
        return new PropertyValue<>("text-size", value);
    }

    public static PropertyValue<Float> textMaxWidth(Float value) {
        return new PropertyValue<>("text-max-width", value);
    }

    public static PropertyValue<Float[]> textOffset(Float[] value) {
        return new PropertyValue<>("text-offset", value);
    }

    public static PropertyValue<String> textColor(int value) {
        return new PropertyValue<>("text-color", rgba(value));
    }

    public static PropertyValue<String> textHaloColor(int value) {
        return new PropertyValue<>("text-halo-color", rgba(value));
    }

    public static PropertyValue<Float> textHaloWidth(Float value) {
        return new PropertyValue<>("text-halo-width", value);
    }

    public static PropertyValue<String> iconImage(String value) {
        return new PropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Float> iconRotate(Float value) {
        return new PropertyValue<>("icon-rotate", value);
    }

    /**
     * A colour as the style spec writes it, e.g. "rgba(255, 0, 0, 1.0)".
     */
    private static String rgba(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }
}
