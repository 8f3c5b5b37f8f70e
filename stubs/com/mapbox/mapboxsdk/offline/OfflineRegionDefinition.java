// Stand-in for the Mapbox Maps SDK 5.x interface com.mapbox.mapboxsdk.offline.OfflineRegionDefinition (a tile pyramid is the only kind).
package com.mapbox.mapboxsdk.offline;

public interface OfflineRegionDefinition {
}
