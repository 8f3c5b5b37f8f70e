// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.annotations.Polyline (nothing draws it here, so it keeps no points).
package com.mapbox.mapboxsdk.annotations;

public final class Polyline extends Annotation {
}
