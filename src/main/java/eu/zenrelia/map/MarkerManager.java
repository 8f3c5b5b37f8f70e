/*
 * Keeps three lookup tables that link map markers and pins: marker id to pin, marker id to marker,
 * and pin to marker. add fills all three and clear empties all three, so the tables stay in step.
 * changeTitleBasedOnLatLng finds a pin by its coordinates and puts a renamed copy in both pin
 * tables. It also sets the new title on the matching marker.
 */
package eu.zenrelia.map;

import com.mapbox.mapboxsdk.annotations.Marker;

import eu.zenrelia.poi.Pin;

import java.util.HashMap;
import java.util.Map;

public class MarkerManager {

    private Map<Long, Pin> pins = new HashMap<>();
    private Map<Long, Marker> markers = new HashMap<>();
    private Map<Pin, Marker> pinToMarker = new HashMap<>();

    public void clear() {
        pins.clear();
        markers.clear();
        pinToMarker.clear();
    }

    public void add(Marker marker, Pin pin) {
        markers.put(marker.getId(), marker);
        pins.put(marker.getId(), pin);
        pinToMarker.put(pin, marker);
    }

    public Pin findPinByMarker(Marker marker) {
        return marker != null ? pins.get(marker.getId()) : null;
    }

    public Marker findMarkerByPin(Pin pin) {
        return pin != null ? pinToMarker.get(pin) : null;
    }

    public void changeTitleBasedOnLatLng(String title, Float latitude, Float longitude) {
        Long markerId = null;
        Pin oldPin = null;
        Pin newPin = null;
        // Coordinates are compared with exact float equality. Only a pin whose stored values match
        // bit for bit is renamed, and the first match wins. With no match, nothing changes.
        for (Map.Entry<Long, Pin> entry : pins.entrySet()) {
            oldPin = entry.getValue();
            if (oldPin.getLatitude() == latitude.floatValue() && oldPin.getLongitude() == longitude.floatValue()) {
                newPin = Pin.of(title, latitude, longitude, oldPin.getMarkerResourceId());
                markerId = entry.getKey();
                break;
            }
        }
        // A non-null oldPin alone does not mean a match, because it holds the last pin looked at.
        // Only newPin and markerId are set on a match.
        if (oldPin != null && newPin != null && markerId != null) {
            pins.remove(markerId);
            pins.put(markerId, newPin);
            Marker marker = markers.get(markerId);
            marker.setTitle(title);
            // pinToMarker is keyed by the pin object itself. The old key is dropped before the new
            // pin is stored under the same marker.
            pinToMarker.remove(oldPin);
            pinToMarker.put(newPin, marker);
        }
    }
}
