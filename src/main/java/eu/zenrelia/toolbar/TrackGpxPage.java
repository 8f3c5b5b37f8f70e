/*
 * Shows one recorded GPX track on a list-based toolbar page with start and end pins, an elevation
 * chart, track details and a save button, and draws the route on the map. The create factory sets
 * the title and track, and saveInstance/restoreInstance carry the track across a restore that
 * rebuilds the page by reflection. Activation reaches onLoadData through the base loadData, which
 * rebuilds the pins, click tags and list widgets and then draws. The track must be set before the
 * page is activated.
 */
package eu.zenrelia.toolbar;

import android.content.Context;
import android.os.Bundle;

import com.mapbox.mapboxsdk.geometry.LatLng;

import cz.eternal.location.Locator;
import cz.eternal.util.B;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.Products;
import eu.zenrelia.util.Res;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.CaptionWidget;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.GpxWidget;
import eu.zenrelia.widget.SaveTrackButtonWidget;
import eu.zenrelia.widget.TrackDetailWidget;

import java.util.ArrayList;
import java.util.List;

public class TrackGpxPage extends ListPage {

	@SuppressWarnings("unused")
	private static final String TAG = TrackGpxPage.class.getSimpleName();

	/** Data for list item click callback */
	private Tags data = new Tags();

	/** Active gpx for this page */
	private Gpx gpx;

	/**
	 * Pages restored by ToolbarPages are built with the no-argument constructor, so the track set
	 * here survives only through the "gpx" entry written in saveInstance.
	 */
	public static TrackGpxPage create(Gpx gpx) {
		TrackGpxPage trackGpxPage = new TrackGpxPage();
		trackGpxPage.title = Res.getString(R.string.navigation_title_save);
		trackGpxPage.gpx = gpx;
		return trackGpxPage;
	}

	@Override
	public void saveInstance(Bundle outState) {
		super.saveInstance(outState);
		// The track is stored next to the base page state so that restoreInstance can give it back
		// to the rebuilt page.
		B.putSerializable(outState, "gpx", gpx);
	}

	@Override
	public void restoreInstance(Bundle inState) {
		super.restoreInstance(inState);
		this.gpx = (Gpx) B.getSerializable(inState, "gpx");
	}

	@Override
	public void onActive() {
		super.onActive();
	}

	/**
	 * A list item click only closes the list; no pin is selected.
	 */
	@Override
	public void onListItemClick(long position) {
		/* close list */
		closeList();
	}

	/**
	 * Replaces the base asynchronous load and runs synchronously on the calling thread; clearing
	 * tags and pins first keeps repeated loads from doubling the markers.
	 */
	@Override
	public void onLoadData() {
		data.clear();
		cleanPins();

		this.setHeader(title);

		/* create page for gpx */
		Page page = Products.createCustomTrack(gpx, null, TripColor.COLOR_1);

		/* add start and stop markers */
		Gpx.GpxTrekPoint firstPoint = Gpx.loadInitialTrekPoint(gpx);
		Gpx.GpxTrekPoint lastPoint = Gpx.loadLastTrekPoint(gpx);
		// If either endpoint is missing, no pins are added, but the list and the route are still
		// built.
		if (firstPoint != null && lastPoint != null) {
			boolean isLoop = false;

			/* In case that route start is <= 100m from the endpoint, then display only one pin at start point of route */
			float distanceBetweenFirstAndLastPoint = Locator.distance( //
					Locator.location(firstPoint.getLongitude(), firstPoint.getLatitude()), //
					Locator.location(lastPoint.getLongitude(), lastPoint.getLatitude()));
			// Endpoints 80 apart count as a loop and get one combined pin; 150 apart give separate
			// start and end pins.
			isLoop = 100 >= distanceBetweenFirstAndLastPoint;
			final Context context = ZenreLia.App.getContext();
			if (isLoop) {
				Pin startLoopPin = Pin.of( //
						context.getString(R.string.track_startend), //
						firstPoint.getLatitude(), firstPoint.getLongitude(), PageType.getTrackStartStopResourceId(page));
				pins.add(startLoopPin);
				data.add(Tag.ofTrackStartEnd(startLoopPin));
			} else {
				Pin startPin = Pin.of( //
						context.getString(R.string.track_start), //
						firstPoint.getLatitude(), firstPoint.getLongitude(), PageType.getTrackStartResourceId(page));
				pins.add(startPin);
				data.add(Tag.ofTrackStartEnd(startPin));
				Pin endPin = Pin.of( //
						context.getString(R.string.track_end), //
						lastPoint.getLatitude(), lastPoint.getLongitude(), PageType.getTrackStopResourceId(page));
				pins.add(endPin);
				data.add(Tag.ofTrackStartEnd(endPin));
			}
		}

		/* draw gpx */
		List<Double> elevations = new ArrayList<Double>();
		// Elevations are deserialized as integers and widened to doubles for the chart widget.
		for (Integer elevation : AppUtil.deserializeElevations(gpx.getSerializedElevations())) {
			elevations.add(1d * elevation); // convert elevation to double
		}
		adjustList(page, elevations, page.getDistance());
		drawMarkers(page);
	}

	/**
	 * Adjust adapter list, add caption, elevation, track detail and save button widgets
	 * 
	 * @param page
	 * @param elevations
	 * @param totalDistance
	 */
	public void adjustList(Page page, List<Double> elevations, float totalDistance) {

		DynamicWidgetListModel list = adapter.getModel();
		list.clear();

		list.add(new CaptionWidget(gpx.getName()));

		// The elevation chart is added only when there is at least one elevation value.
		if (EmptinessChecker.isNotEmpty(elevations)) {
			list.add(new GpxWidget(elevations, totalDistance));
		}

		Tag tag = Tag.of(page, null);

		// Any one known detail is enough to show the detail widget, framed by two delimiters.
		boolean hasDetail = page.getDistance() != null //
				|| page.getDifficulty() != null //
				|| StringUtils.isNotEmpty(page.getTime()) //
				|| page.getGoUp() != null //
				|| page.getGoDown() != null;

		if (hasDetail) { // condition for show
			list.add(new DelimiterWidget());
			list.add(TrackDetailWidget.fromTag(this, tag));
			list.add(new DelimiterWidget());
		}

		list.add(new SaveTrackButtonWidget(this, gpx));

		list.add(new DelimiterWidget());

		/* notify adapter that all items are set */
		adapter.notifyDataSetChanged();
	}

	/**
	 * drawPins clears the map first, so the route is drawn after it; the camera then fits every
	 * track point, not the pins.
	 */
	public void drawMarkers(Page page) {
		/* draw pins */
		drawPins(); // add pins
		TripColor tripColor = TripColor.fromPage(page);
		map.drawGpx(gpx, tripColor.getColorResourceId(), tripColor.getOutterColorResourceId());
		List<LatLng> latLongs = Gpx.createLatLngs(gpx);
		map.animateCameraTo(latLongs, null);
	}

}
