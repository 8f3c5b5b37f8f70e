/*
 * Builds the info window for a map marker. Each call inflates a fresh layout and fills it from the
 * pin that the shared MarkerManager holds for that marker. Product and page pins show an image and
 * a title that can't be clicked, with both navigation buttons hidden. Any other pin gets a
 * fixed-width window with a drawable on the right of the title. It may also get navigate-from and
 * navigate-to buttons, and a title click that goes to the activity. The navigation buttons open a
 * NavigationPage through the toolbar, with the pin's place as the start or the destination.
 */
package eu.zenrelia.map;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Product;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.toolbar.NavigationPage;
import eu.zenrelia.toolbar.Toolbar;
import eu.zenrelia.util.ImageType;
import eu.zenrelia.util.Images;
import eu.zenrelia.util.Res;

public class ProductMarkerInfoAdapter implements MapboxMap.InfoWindowAdapter {

    private LayoutInflater inflater;
    private Toolbar toolbar;
    private MarkerManager markerManager;

    /**
     * Pass the same MarkerManager that registers the markers, because getInfoWindow looks up pins
     * in it.
     */
    public ProductMarkerInfoAdapter(Context context, Toolbar toolbar, MarkerManager markerManager) {
        this.inflater = LayoutInflater.from(context);
        this.toolbar = toolbar;
        this.markerManager = markerManager;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View layout = inflater.inflate(R.layout.marker_info_page, null);
        View infoWindowWrapper = layout.findViewById(R.id.infoWindowWrapper);
        Button btnTitle = (Button) layout.findViewById(R.id.btnTitle);
        Button btnFrom = (Button) layout.findViewById(R.id.btnFrom);
        Button btnTo = (Button) layout.findViewById(R.id.btnTo);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        // The pin is used without a null check. Any marker shown through this adapter must have
        // been added to the MarkerManager first.
        Pin selectedPin = markerManager.findPinByMarker(marker);
        btnTitle.setText(selectedPin.getName());
        if (selectedPin.isProduct()) {
            Product product = selectedPin.loadProduct();
            if (product != null) {
                Images.load(ImageType.MAP_INFO_WINDOW_PRODUCT, product, image);
            }
            // Navigation is offered only for plain pins. Product pins hide both buttons and drop
            // any listener on them.
            hideNavigateButtons(btnFrom, btnTo);
            btnTitle.setClickable(false);
        } else if (selectedPin.isPage()) {
            Page page = selectedPin.loadPage();
            PageType pageType = PageType.fromPage(page);
            if (page != null) {
                if (pageType.isMapPoi()) {
                    // for a map POI the image is hidden and the info window gets a fixed width
                    infoWindowWrapper.getLayoutParams().width = Res.getDim(R.dimen.marker_info_mapPoint_width);
                    image.setVisibility(View.GONE);
                    btnTitle.setMaxLines(1);
                    btnTitle.setSingleLine();
                } else {
                    Images.load(ImageType.MAP_INFO_WINDOW_PAGE, page, image);
                }
            }
            hideNavigateButtons(btnFrom, btnTo);
            btnTitle.setClickable(false);
        } else {
            // since it's not pin for product/page, we will change width of info window frame
            int windowFrameWidth = Res.getDim(R.dimen.marker_info_select_location_width);
            infoWindowWrapper.getLayoutParams().width = windowFrameWidth;
            btnTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedPin.getRightDrawableId(), 0);
            image.setVisibility(View.GONE);

            // Both navigation buttons share this place, built from the pin's name and coordinates.
            NavigationPlace place = new NavigationPlace(selectedPin.getName(), selectedPin.getLatitude(), selectedPin.getLongitude());
            if (selectedPin.isShowNavigateToAndFrom()) {
                setupNavigateButton(btnFrom, place, true);
                setupNavigateButton(btnTo, place, false);
            } else {
                hideNavigateButtons(btnFrom, btnTo);
            }
            // Only plain pins hand a title click to the activity, along with the marker that was
            // passed in.
            btnTitle.setOnClickListener(v -> toolbar.getActivity().onInfoWindowClick(marker));
        }
        return layout;
    }

    /**
     * Hides each button and removes its listener, so a hidden button keeps no stale click action.
     */
    private void hideNavigateButtons(Button... buttons) {
        for (Button button : buttons) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        }
    }

    /**
     * Shows the button and opens navigation on click. When isFrom is true, place is the start;
     * when false, it is the destination. The other end is an empty NavigationPlace. For example,
     * tapping "to" with a known last location gives from as the current location and to as the
     * pin's place.
     */
    private void setupNavigateButton(Button button, NavigationPlace place, boolean isFrom) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // Both ends are built when the button is clicked. The last location is therefore read
            // at tap time, not when the window is drawn.
            NavigationPlace from = isFrom ? place : new NavigationPlace();
            NavigationPlace to = isFrom ? new NavigationPlace() : place;
            // when navigating to 'place', start from the current location if it is known
            if (toolbar.getActivity().locationEngine != null && !isFrom) {
                Location lastLocation = toolbar.getActivity().locationEngine.getLastLocation();
                if (lastLocation != null) {
                    from = new NavigationPlace(
                            Res.getString(R.string.navigation_action_add_current_location),
                            lastLocation.getLatitude(),
                            lastLocation.getLongitude()
                    );
                }
            }
            toolbar.nextPage(NavigationPage.create(from, to));
        });
    }
}
