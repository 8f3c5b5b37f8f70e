// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.offline.OfflineRegionError (nothing is downloaded here, so none is made).
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {

    private String reason;
    private String message;

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
