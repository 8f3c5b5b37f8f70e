/*
 * Lets the user build an ordered list of places (start, optional stops, finish), choose a travel
 * type, and request a route between them. The widgets built in adjustList receive this page and an
 * order index. Add and edit open a SearchPage, and its result comes back through
 * onResultFromCalledPage with the same order and action. search stamps each request with a
 * timestamp and passes a copy of the places to onLoadAsyncData, which fetches the route and its
 * elevation profile. onAsyncDataLoaded ignores results whose timestamp is not the latest, and it
 * opens a TrackGpxPage only when the route's ends lie near the first and last place.
 */
package eu.zenrelia.toolbar;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import cz.eternal.util.B;
import cz.eternal.util.StringUtils;
import cz.eternal.util.Toasts;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;
import cz.eternal.widget.dynamics.MapperContext;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.dialog.NavigationOfflineDialog;
import eu.zenrelia.dialog.RouteNotFoundDialog;
import eu.zenrelia.enums.NavigationAction;
import eu.zenrelia.enums.NavigationType;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.HttpServices;
import eu.zenrelia.util.Res;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.NavigationPlaceWidget;
import eu.zenrelia.widget.NavigationSearchButtonWidget;
import eu.zenrelia.widget.NavigationTypeWidget;

import java.util.ArrayList;

public class NavigationPage extends ListPage {

	/** The logging tag. */
	private static final String TAG = NavigationPage.class.getSimpleName();
	/**
	 * Index 0 is the start and the last index is the finish. create puts exactly two places here.
	 */
	private ArrayList<NavigationPlace> places = new ArrayList<NavigationPlace>();
	private NavigationType navigationType = NavigationType.TRACK_WALK;
	private Gpx gpx;
	private Tags data = new Tags();
	/**
	 * Identifies the newest search request. It stays null until search runs.
	 */
	private Long lastTimestamp;

	public static NavigationPage create(NavigationPlace from, NavigationPlace to) {
		NavigationPage page = new NavigationPage();
		page.places.add(from);
		page.places.add(to);
		return page;
	}

	@Override
	public void onActive() {
		super.onActive();
		setHeader(toolbar.getActivity().getString(R.string.navigation_title));
		adjustList();
		drawLocations();
		openList();
	}

	@Override
	protected MapperContext createMapper() {
		MapperContext mapper = super.createMapper();
		mapper.register(NavigationTypeWidget.class);
		mapper.register(NavigationPlaceWidget.class);
		mapper.register(NavigationSearchButtonWidget.class);
		return mapper;
	}

	@Override
	public void saveInstance(Bundle bundle) {
		super.saveInstance(bundle);
		// Only the places and the travel type are saved. The route, the pins and lastTimestamp are
		// not restored with them.
		B.putSerializable(bundle, "places", places);
		B.putSerializable(bundle, "navigationType", navigationType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restoreInstance(Bundle bundle) {
		super.restoreInstance(bundle);
		places = (ArrayList<NavigationPlace>) B.getSerializable(bundle, "places");
		navigationType = (NavigationType) B.getSerializable(bundle, "navigationType");
	}

	public void setNavigationType(NavigationType navigationType) {
		this.navigationType = navigationType;
	}

	public void addPlace(int order) {
		Bundle bundle = new Bundle();
		B.putInt(bundle, "order", order);
		B.putSerializable(bundle, "action", NavigationAction.ADD);
		B.putBoolean(bundle, "selectLocation", true);
		toolbar.nextPage(SearchPage.create(bundle));
	}

	public void editPlace(int order) {
		Bundle bundle = new Bundle();
		B.putInt(bundle, "order", order);
		B.putSerializable(bundle, "action", NavigationAction.EDIT);
		B.putBoolean(bundle, "selectLocation", true);
		toolbar.nextPage(SearchPage.create(bundle));
	}

	public void removePlace(int order) {
		places.remove(order);
		adjustList();
		drawLocations();
	}

	@Override
	public void onResultFromCalledPage(Bundle bundle) {
		// The list position the search page was opened for. It defaults to 1 when it is missing.
		int order = B.getInt(bundle, "order", 1);
		NavigationAction action = (NavigationAction) B.getSerializable(bundle, "action");
		NavigationPlace response = (NavigationPlace) B.getSerializable(bundle, "result");
		Log.i(TAG, "Getting search response order=" + order + " action=" + action);
		if (response != null) {

			if (action == NavigationAction.ADD) {
				// The add slot carries the finish's index, so the new place goes in just before
				// the finish. For example, [A, B] with order 1 becomes [A, new, B].
				places.add(order, response);
			} else if (action == NavigationAction.EDIT) {

				// The finish widget carries places.size() as its order, one past its real index,
				// so it is mapped back here. For example, [A, B] with order 2 sets index 1.
				if (order == places.size()) {
					order = order - 1;
				}
				places.set(order, response);
			}
			adjustList();
			drawLocations();
			openList();
		}
	}

	public void search() {
		if (isValidInput()) {
			boolean networkAvailable = AppUtil.isNetworkAvailable(ZenreLia.App.getContext(), true);
			if (networkAvailable) {
				lastTimestamp = System.currentTimeMillis();
				setHeader(toolbar.getActivity().getString(R.string.navigation_title_searching));
				// A copy of the places is passed, so edits made to the form while the request runs
				// do not change the list the request uses.
				loadAsyncData(lastTimestamp, new ArrayList<NavigationPlace>(places), navigationType);
			} else {
				NavigationOfflineDialog.show(toolbar.getActivity().getSupportFragmentManager());
			}
		} else {
			Toasts.showShortToast(Res.getString(R.string.navigation_validation));
		}
	}

	/**
	 * Any place without a name makes the input invalid. An empty list passes the check.
	 */
	private boolean isValidInput() {
		boolean invalid = false;
		for (NavigationPlace place : places) {
			if (place.getName() == null) {
				invalid = true;
				break;
			}
		}
		return !invalid;
	}

	public void adjustList() {
		DynamicWidgetListModel model = adapter.getModel();
		model.clear();

		model.add(new NavigationTypeWidget(this, navigationType));
		model.add(new DelimiterWidget());

		for (int i = 0; i < places.size(); i++) {
			NavigationPlace place = places.get(i);
			// For [A, B] the rows are: type, start A(0), add slot(1), finish B(2), then the search
			// button, with a delimiter after every row except the button. With a single place only
			// the start row is added.
			if (i == 0) {
				model.add(new NavigationPlaceWidget(this, place, i, NavigationPlaceWidget.TYPE_START_LOCATION));
				model.add(new DelimiterWidget());
			} else if (i == places.size() - 1) {
				model.add(new NavigationPlaceWidget(this, null, i, NavigationPlaceWidget.TYPE_ADD));
				model.add(new DelimiterWidget());
				model.add(new NavigationPlaceWidget(this, place, i + 1, NavigationPlaceWidget.TYPE_FINISH_LOCATION));
				model.add(new DelimiterWidget());
			} else {
				model.add(new NavigationPlaceWidget(this, place, i, NavigationPlaceWidget.TYPE_REMOVABLE_LOCATION));
				model.add(new DelimiterWidget());
			}
		}

		model.add(new NavigationSearchButtonWidget(this));

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadData() {
		drawLocations();
	}

	private void drawLocations() {
		// prepare pins for item
		data.clear();
		cleanPins();
		for (int i = 0; i < places.size(); i++) {
			NavigationPlace place = places.get(i);
			// Places without a name are skipped. Index 0 gets the start icon, the last index gets
			// the stop icon, and middle stops get the general icon.
			if (StringUtils.isNotEmpty(place.getName())) {
				int icon = R.drawable.poi_custom_general;
				if(i == 0){
					icon = R.drawable.track_start_general_easy;
				} else if(i >= places.size() - 1){
					icon = R.drawable.track_stop_general_easy;
				}
				
				Pin pin = Pin.of(place.getName(), place.getLatitude(), place.getLongitude(), icon);
				pins.add(pin);
				data.add(Tag.ofSearchedOnlineItem(pin));
			}
		}

		drawPins();
	}

	@SuppressWarnings("unchecked")
	@Override
	public AsyncResult onLoadAsyncData(Object... params) {
		AsyncResult ar = new AsyncResult();
		// When params is null, the defaults are returned: timestamp 0, an empty list of places and
		// no route.
		Long timestamp = 0L;
		ArrayList<NavigationPlace> places = new ArrayList<NavigationPlace>();
		Gpx gpx = null;
		if (params != null) {
			timestamp = (Long) params[0];
			places = (ArrayList<NavigationPlace>) params[1];
			NavigationType navigationType = (NavigationType) params[2];
			if (places != null) {
				gpx = HttpServices.navigate(places, navigationType);
				// An elevation profile is requested only when a route exists. Its coordinates are
				// serialized for the request, and the elevations are stored back on the same Gpx.
				if(gpx != null){
					java.util.List<Integer> elevations = HttpServices.loadProfile(Gpx.serializeCoordinates(gpx));
					gpx.setSerializedElevations(AppUtil.serializeElevations(elevations));
				}
			}
		}
		ar.put("timestamp", timestamp);
		ar.put("route", gpx);
		ar.put("places", places);
		return ar;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAsyncDataLoaded(AsyncResult result) {
		Long timestamp = result.get("timestamp");
		// A result from an earlier search carries an older timestamp and is dropped, so only the
		// newest request changes the page.
		if (timestamp.longValue() == lastTimestamp.longValue()) {
			gpx = result.get("route");
			ArrayList<NavigationPlace> places = result.get("places");
			// The pins are redrawn from the current places before the outcome is shown.
			drawLocations();
			if (!isResultValid(places, gpx)) {
				setHeader(toolbar.getActivity().getString(R.string.navigation_no_result));
				RouteNotFoundDialog.show(toolbar.getActivity().getSupportFragmentManager());
			} else {
				closeList();
				toolbar.nextPage(TrackGpxPage.create(gpx));
			}
		}
	}

	private boolean isResultValid(ArrayList<NavigationPlace> places, Gpx gpx) {
		// A route needs at least two points. The first point of the first trek segment must lie
		// within 10000 m of the first place, and the last point within 10000 m of the last place.
		// For example, a start place 12 km from the route's first point makes the route invalid.
		if (gpx == null || Gpx.getPointsCount(gpx) < 2) {
			return false;
		}
		try {
			Gpx.GpxTrekPoint first = gpx.getTreks().getFirst().getTrekSegments().getFirst().getTrekPoints().getFirst();
			if (!places.isEmpty()) {
				if (distanceOf(places.get(0), first) > 10000f) {
					return false;
				}
			}
			Gpx.GpxTrekPoint last = gpx.getTreks().getFirst().getTrekSegments().getFirst().getTrekPoints().getLast();
			if (!places.isEmpty()) {
				if (distanceOf(places.get(places.size() - 1), last) > 10000f) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	private Float distanceOf(NavigationPlace place, Gpx.GpxTrekPoint gpxTrekPoint) {
		// The provider strings only label the two Location objects. distanceTo returns the
		// distance between them in metres, which is compared with the 10000 limit.
		Location placeLocation = new Location("A");
		placeLocation.setLatitude(place.getLatitude());
		placeLocation.setLongitude(place.getLongitude());
		Location pointLocation = new Location("B");
		pointLocation.setLatitude(gpxTrekPoint.getLatitude());
		pointLocation.setLongitude(gpxTrekPoint.getLongitude());
		return placeLocation.distanceTo(pointLocation);
	}
}
