/*
 * Declares the marker type that ProductMarkerAdapter renders; it is built from marker options and
 * adds nothing to MarkerView.
 */
package eu.zenrelia.map.nepouzito;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.MarkerView;

public class PulseMarkerView extends MarkerView {

    public PulseMarkerView(BaseMarkerViewOptions baseMarkerViewOptions) {
        super(baseMarkerViewOptions);
    }

}
