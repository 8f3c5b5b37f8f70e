/*
 * Fans one camera-change callback out to many listeners. An instance is installed as the map's
 * only camera listener, and each change is forwarded to every registered listener in the order
 * they were added.
 */
package eu.zenrelia.map;

import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps {@link MapboxMap#setOnCameraChangeListener(MapboxMap.OnCameraChangeListener)},
 * to chain and delegate multiple {@link MapboxMap.OnCameraChangeListener}.
 */
public class ChainedOnCameraChangeListener implements MapboxMap.OnCameraChangeListener {

    private List<MapboxMap.OnCameraChangeListener> listeners = new ArrayList<>();

    @Override
    public void onCameraChange(@NonNull CameraPosition cameraPosition) {

        for (MapboxMap.OnCameraChangeListener iListener : this.listeners) {
            iListener.onCameraChange(cameraPosition);
        }
    }

    public void add(@NonNull MapboxMap.OnCameraChangeListener listener) {

        // The equals-based contains check stops a listener that is already registered from being
        // added again, so it is called at most once per camera change.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void remove(@NonNull MapboxMap.OnCameraChangeListener listener) {

        // Removing a listener that was never added leaves the list unchanged.
        this.listeners.remove(listener);
    }
}
