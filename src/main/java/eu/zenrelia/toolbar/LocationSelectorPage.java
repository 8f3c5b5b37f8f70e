/*
 * Lets the user pick a map location by panning the map under a fixed bubble centered in the map
 * wrapper. onActive inflates the bubble, and each camera change reads the map point under the
 * bubble's bottom center and writes its coordinates on the bubble's button. Tapping the button
 * returns that point as a NavigationPlace under "result" through finish. onDeactive removes the
 * bubble and drops the view and button references, so the next activation inflates a new one.
 */
package eu.zenrelia.toolbar;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import cz.eternal.util.B;

import eu.zenrelia.R;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.Res;

public class LocationSelectorPage extends ToolbarPage {
    private Button button;
    private View view;
    private FrameLayout mapWrapper;
    private LatLng lastLocation;

    public static LocationSelectorPage create(Bundle initData) {
        LocationSelectorPage p = new LocationSelectorPage();
        // The same bundle carries the result back, because onClick writes into input before
        // calling finish.
        p.input = initData;
        p.title = Res.getString(R.string.activity_title_locationSelector);
        return p;
    }

    @Override
    public void onActive() {
        super.onActive();

        mapWrapper = toolbar.getActivity().getMapWrapper();
        // The bubble is added only when the wrapper holds no view with that id, so repeated
        // activation does not stack bubbles.
        if (mapWrapper.findViewById(R.id.infoWindowWrapper) == null) {
            view = toolbar.getActivity().getLayoutInflater().inflate(R.layout.marker_info_page, null);

            View wrapper = view.findViewById(R.id.infoWindowWrapper);
            wrapper.getLayoutParams().width = Res.getDim(R.dimen.marker_info_select_location_width);

            button = (Button) view.findViewById(R.id.btnTitle);
            button.setOnClickListener(this);
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_add, 0);
            ImageView viewImage = (ImageView) view.findViewById(R.id.image);
            viewImage.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mapWrapper.addView(view, params);
        }
    }

    @Override
    public void onCameraChange(CameraPosition pos) {
        LatLng location = getSelectedLocation();
        // Before onActive has inflated the bubble, the location is null, so the last shown
        // coordinates and lastLocation stay as they were.
        if (location != null) {
            this.lastLocation = location;
            button.setText(AppUtil.formatGEO(this.lastLocation));
        }
    }

    // Map location under the bottom center of the info view
    private LatLng getSelectedLocation() {
        if (view != null) {
            int top = view.getTop();
            int h = view.getHeight();

            int left = view.getLeft();
            int w = view.getWidth();

            // The bubble's bottom tip marks the spot. For example, left 100, width 300, top 50 and
            // height 120 give the screen point (250, 170), and the integer halving drops an odd
            // pixel.
            PointF point = new PointF(left + w / 2, top + h);
            return map.screenToLocation(point);
        }
        return null;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnTitle: {
                // A tap before the first camera change does nothing, because no location has been
                // read yet.
                if (lastLocation != null) {
                    AnalyticsHelper.logPickerMapLocation();
                    NavigationPlace place = new NavigationPlace(AppUtil.formatGEO(lastLocation), lastLocation.getLatitude(), lastLocation.getLongitude());
                    B.putSerializable(input, "result", place);
                    finish(input);
                }
            }
            break;
        }
    }

    @Override
    public void onDeactive() {
        if (mapWrapper != null) {
            // Only the page's own bubble is removed, then the view and button are released and the
            // click listener is detached.
            mapWrapper.removeView(view);
        }
        view = null;
        if (button != null) {
            button.setOnClickListener(null);
        }
        button = null;
        super.onDeactive();
    }

    protected int getContentViewId() {
        return R.layout.toolbar_content_empty;
    }

    protected int getHeaderViewId() {
        return R.layout.toolbar_header_one_line;
    }
}
