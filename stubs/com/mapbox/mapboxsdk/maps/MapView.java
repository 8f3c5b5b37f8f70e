// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.maps.MapView: renders no map. A FrameLayout that owns one
// MapboxMap, hands it to getMapAsync callbacks, holds its info windows and turns taps and drags into map clicks and camera moves.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The callback runs on the main thread after this call returns.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mapboxMap.handler.post(() -> callback.onMapReady(mapboxMap));
    }

    // Nothing is rendered, so the lifecycle has nothing to start, stop or save.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                if (dragging) {
                    mapboxMap.onScroll(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging)
                    mapboxMap.onTap(new PointF(event.getX(), event.getY()));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
