/*
 * Camera callback whose onFinish and onCancel both do nothing.
 */
package eu.zenrelia.map;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MapAnimationCallback implements MapboxMap.CancelableCallback {

    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }
}
