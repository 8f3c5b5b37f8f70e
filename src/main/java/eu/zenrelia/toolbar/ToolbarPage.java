package eu.zenrelia.toolbar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import cz.eternal.util.AsyncTasks;
import cz.eternal.util.B;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.billing.PurchaseStatus;
import eu.zenrelia.map.Map;
import eu.zenrelia.map.MarkerManager;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.MapPoi;
import eu.zenrelia.util.Pins;

import java.util.ArrayList;

/**
 * Base for a page shown in the toolbar. Lifecycle order is onInit, then onActive and onDeactive
 * (possibly several times), then onDestroy. The page also listens for header button clicks and
 * camera changes.
 */
public abstract class ToolbarPage implements View.OnClickListener, MapboxMap.OnCameraChangeListener {

	private static final String TAG = ToolbarPage.class.getSimpleName();

	public String title;
	public View header;
	public View content;
	public boolean active;

	public Button button;

	public Toolbar toolbar;
	public Map map;
	public MarkerManager markerManager;

	/** First activation of the page */
	protected boolean initialActivation = true;

	/** Input data from called page or null */
	protected Bundle input;

	/** List of all loaded pins */
	protected Pins pins = new Pins();

	/** Selected pin */
	protected Pin selectedPin = null;

	/** List of all pins drawn outside of standard pins/gpx routines */
	private ArrayList<Pin> pernamentPins = new ArrayList<Pin>();

	/** last zoom of map, used when the page selects its pin again */
	protected Double lastZoom;

	/**
	 * Save instance
	 * 
	 * @param outState
	 */
	public void saveInstance(Bundle outState) {
		B.putBoolean(outState, "initialActivation", initialActivation);
		outState.putString("title", title);
		B.putBundle(outState, "input", input);
		/* save selected pin */
		B.putSerializable(outState, "selectedPin", selectedPin);
		B.putSerializable(outState, "pernamentPins", pernamentPins);
	}

	/**
	 * Restore instance
	 * 
	 * @param inState
	 */
	public void restoreInstance(Bundle inState) {
		// A missing key reads as false, so the restored page counts as already activated.
		// zoomOrSelectPin then reselects the previous pin instead of fitting the camera to all
		// pins.
		initialActivation = B.getBoolean(inState, "initialActivation", false);
		title = B.getString(inState, "title");
		input = B.getBundle(inState, "input");
		selectedPin = (Pin) B.getSerializable(inState, "selectedPin");
		pernamentPins = (ArrayList<Pin>) B.getSerializable(inState, "pernamentPins");
	}

	/**
	 * Initialize page state
	 * 
	 * @param toolbar
	 * @param map
	 */
	public void onInit(Toolbar toolbar, Map map) {
		this.toolbar = toolbar;
		this.map = map;
		// onInit must run before onActive. onActive and the select and draw methods use map and
		// toolbar without a null check.
		this.markerManager = map.getMarkerManager();
	}

	/** Active page. Add listeners, etc */
	public void onActive() {
		Log.i(TAG, "Page " + this + " onActive()");
		active = true;

		map.addCameraChangeListener(this);
		// Each page sets its own zoom range on activation. The defaults are 0 to 18.
		map.setMinMaxZoomPreference(getMinAllowedZoom(), getMaxAllowedZoom());

		// Data is reloaded on every activation, so onLoadData overrides must clear previous pins
		// and state before adding.
		loadData();
	}

	/** Deactive page. Remove react, listeners, etc */
	public void onDeactive() {
		Log.i(TAG, "Page " + this + " onDeactive()");
		active = false;

		// onDestroy sets map to null, so deactivating afterwards must not touch it.
		if (map != null) {
			/* save last zoom */
			lastZoom = map.getZoom();
			map.removeCameraChangeListener(this);
		}
	}

	/**
	 * Get header view, if header is not initalized, initialize it.
	 * 
	 * @return
	 */
	public View getHeaderView() {
		// The header is inflated once and cached. After onDestroy it is null, and a new inflate
		// would fail because toolbar is null too.
		if (header == null) {
			header = createHeaderView();
		}
		return header;
	}

	/**
	 * Create header view.
	 * 
	 * @return
	 */
	protected View createHeaderView() {
		View view = toolbar.getActivity().getLayoutInflater().inflate(getHeaderViewId(), null);
		button = (Button) view.findViewById(R.id.btnToolbarHeader);
		// Header layouts without btnToolbarHeader are allowed. Such a page never receives
		// onAction.
		if (button != null) {
			button.setOnClickListener(this);
		}
		/* set header */
		setHeader(title);

		return view;
	}

	/**
	 * Set header label.
	 * 
	 * @param title
	 */
	public void setHeader(String title) {
		this.title = title;
		// setHeader may be called before the header exists. The title is kept and applied when
		// createHeaderView runs.
		if (button != null) {
			button.setText(title);
		}
	}

	/**
	 * Get content view, if content is not initalized, initialize it.
	 * 
	 * @return
	 */
	public View getContentView() {
		if (content == null) {
			content = createContentView();
		}
		return content;
	}

	/**
	 * Create content view.
	 * 
	 * @return
	 */
	protected View createContentView() {
		return toolbar.getActivity().getLayoutInflater().inflate(getContentViewId(), null);
	}

	/**
	 * Return view resource id of header panel.
	 */
	protected abstract int getHeaderViewId();

	/**
	 * Return view resource id of content panel.
	 */
	protected abstract int getContentViewId();

	/**
	 * Return minimal allowed zoom.
	 * 
	 * @return
	 */
	protected float getMinAllowedZoom() {
		return 0;
	}

	/**
	 * Return maximal allowed zoom.
	 * 
	 * @return
	 */
	protected float getMaxAllowedZoom() {
		return 18;
	}

	/** back arrow of toolbar, or action button */
	public void onClick(final View view) {
		/* button clicked ? */
		if (button != null && button.getId() == view.getId()) {
			// Only the header button, matched by view id, triggers onAction.
			onAction(); // callback to action button
		}
	}

	/**
	 * Method is called when action button is clicked
	 */
	public void onAction() {
		return;
	}

	/** Method is called when toolbar is destroy. Release listeners, services, etc */
	public void onDestroy() {

		Log.i(TAG, "Page " + this + " onDestroy()");

		if (button != null) {
			button.setOnClickListener(null);
		}
		button = null;

		/* Make sure that page is not active, before any release */
		active = false;

		/* make sure that all view will be gc */
		header = null;
		// After destroy any call that uses toolbar or map throws NullPointerException. Async
		// callbacks check toolbar for null for this reason.
		content = null;
		toolbar = null;
		map = null;
		markerManager = null;
	}

	/**
	 * Asynch loading data
	 * 
	 * @param params
	 */
	public void loadAsyncData(final Object... params) {
		// beforeLoadAsyncData and the result callbacks run on the UI thread. onLoadAsyncData runs
		// in the background and must not touch views.
		AsyncTasks.executeAsyncTask(new AsyncTask<Object, Void, AsyncResult>() {
			protected void onPreExecute() {
				beforeLoadAsyncData();
			}

			protected AsyncResult doInBackground(final Object[] params) {
				return onLoadAsyncData(params); // async data from subclass
			}

			// A result arriving after the page was deactivated or destroyed is dropped.
			// onAsyncDataLoaded and afterLoadAsyncData run only for an active page, while
			// beforeLoadAsyncData runs unguarded.
			protected void onPostExecute(final AsyncResult result) {
				/* Toolbar page is destroyed or inactive, return */
				if (active == false || toolbar == null || toolbar.isDestroyed) {
					return;
				}
				/* load data from subclass */
				onAsyncDataLoaded(result);
				/* post execute */
				afterLoadAsyncData(result);
			}
		}, params);
	}

	/**
	 * Method is called when data are updated.
	 */
	public void loadData() {
		onLoadData();
	}

	public void onLoadData() {
		// The cast makes params itself null, not a one-element array holding null.
		loadAsyncData((Object[]) null);
	}

	/**
	 * Close toolbar content for page
	 */
	protected void finish() {
		finish(null);
	}

	/**
	 * Close toolbar content for page with result from called page
	 * 
	 * @param resultFromCalledPage
	 */
	protected void finish(Bundle resultFromCalledPage) {
		/* check if this page is still active */
		if (active && toolbar != null) {
			// Calls on a page that is inactive or destroyed are ignored.
			toolbar.finish(resultFromCalledPage); // close content of toolbar
		}
	}

	/**
	 * Method is called before load async data
	 */
	public void beforeLoadAsyncData() {
		return; // empty method
	}

	/**
	 * Asynch loading data. This method is running on background
	 * 
	 * @return
	 */
	public AsyncResult onLoadAsyncData(Object... params) {
		return new AsyncResult();
	};

	/**
	 * Method is called after load async data
	 * 
	 * @param result
	 */
	public void afterLoadAsyncData(AsyncResult result) {
		return; // empty method
	}

	/**
	 * Async data are loaded and this page is still active. This method is running on UI thread.
	 * 
	 * @param result
	 */
	public void onAsyncDataLoaded(AsyncResult result) {
		return; // empty method
	}

	/**
	 * Method is called when map style url is changed
	 */
	public void onStyleUrlChanged() {
		return; // empty method
	}

	/**
	 * Method is called when some calledPage finish
	 * 
	 * @param resultFromCalledPage
	 */
	public void onResultFromCalledPage(Bundle resultFromCalledPage) {
		// default result is ignored
		return; // empty method
	}

	/**
	 * Called when user click on map
	 * 
	 * @param location
	 * @return true, if click was trapped, false if click is propagated with another app components
	 */
	public boolean onMapClick(LatLng location) {
		/* object is selected ? */
		if (selectedPin != null) {
			// While a pin is selected, a map click only clears the selection and is consumed. The
			// POI check happens only when nothing is selected.
			selectedPin = null;
			return true; // click is trapped by event
		}
		/* click can be on POI point at map */
		if (MapPoi.interceptMapPoiClick(map, location)) {
			return true; // click is trapped by event
		}
		return false; // click is not trapped, event should be propagated to another objects
	}

	/**
	 * Call when camera is changed
	 * 
	 * @param cameraPosition
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		return;
	};

	/**
	 * Select marker on next or previous
	 * 
	 * @param next true = next marker, false previous
	 */
	public void onCirculation(boolean next) {

		/* Select next or previous pin according to the direction */
		selectMarker(next ? pins.next(selectedPin) : pins.prev(selectedPin));
	}

	/**
	 * Select marker
	 * 
	 * @param data
	 */
	protected void selectMarker(Tag data) {
		// A null tag is ignored.
		if (data != null) {
			selectMarker(data.getPin(), null);
		}
	}

	/**
	 * Select marker
	 * 
	 * @param pin
	 */
	protected void selectMarker(Pin pin) {
		selectMarker(pin, null);
	}

	/**
	 * Select marker
	 * 
	 * @param pin
	 * @param zoom
	 */
	protected void selectMarker(Pin pin, Double zoom) {
		// A null pin leaves the current selection and the arrows unchanged. A null zoom is passed
		// on to the map as is.
		if (pin != null) {
			selectedPin = pin;
			map.selectMarkerWithAnimation(pin, zoom);
			// Arrows let the user cycle pins through onCirculation.
			toolbar.getActivity().setArrowsEnabled(true);
		}
	}

	/**
	 * Draw actual pins on map
	 */
	protected void drawPins() {
		// clearMap removes everything, so standard and permanent pins must be added after it.
		map.clearMap();
		map.addMarkers(pins);

		/* Draw non standard pins added by sub classes of ToolbarPage */
		for (Pin pin : pernamentPins) {
			/* Don't draw deleted pins */
			if (ZenreLia.App.getRemovedPermanentPageGuids().contains(pin.getEntityGuid())) {
				// Removed pins are only skipped when drawing. They stay in pernamentPins and are
				// still found by findPermanentPinByGuid.
				continue;
			}
			map.addMarker(pin);
		}
	}

	/** Clean pins */
	protected void cleanPins() {
		pins.clear();
	}

	/**
	 * Method called by any page to add non standard pin in addition to standard pins to map.
	 * 
	 * @param pin
	 */
	public void addPermanentPin(Pin pin) {
		// Duplicates are not checked. The pin appears at the next drawPins.
		pernamentPins.add(pin);
	}

	/**
	 * Zoom or select pin according to last used zoom
	 */
	protected void zoomOrSelectPin() {
		// On first activation the camera fits all pins. Later activations reselect the pin similar
		// to the previous selection at lastZoom; with no match nothing is selected.
		if (initialActivation) {
			initialActivation = false;
			map.animateCameraTo(pins, null);
		} else {
			selectMarker(pins.findPinBySimilarPin(selectedPin), lastZoom);
		}
	}

	/**
	 * True if map attached to a page
	 * 
	 * @return
	 */
	public boolean isMapAttached() {
		return map != null && map.isMapAttached();
	}

	/**
	 * Returns the first pin with that guid, or null.
	 */
	public Pin findPermanentPinByGuid(long guid) {
		for (Pin pin : pernamentPins) {
			if (pin.getEntityGuid() == guid) {
				return pin;
			}
		}
		return null;
	}

	/**
	 * Outside touch action
	 * 
	 * @return
	 */
	@Deprecated
	public boolean onOutsideTouch() {
		/* return false - close page, return true - this page can't be closed */
		return false;
	}

	/**
	 * BACK action, device back button was pressed
	 * 
	 * @return
	 */
	public boolean doBack() {
		// false means the page does not handle back.
		return false;
	}

	/**
	 * On activity result
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * 
	 * @return
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		/* return false = result is not handled by this page */
		return false;
	}

	/**
	 * Methods is called, when purchased status is changed
	 * 
	 * @param purchaseStatus
	 */
	public void onPurchaseStatusChanged(PurchaseStatus purchaseStatus) {
		return; // empty method
	}

	/**
	 * Return true if recording panel should be shown with this page
	 * 
	 * @return
	 */
	public boolean isShowRecordingPanel() {
		return true;
	}

	/**
	 * Return true if calledPage is same as active page
	 * 
	 * @param pageToBeOpen
	 * @return
	 */
	public boolean isSamePage(ToolbarPage pageToBeOpen) {
		return false;
	}

	public boolean onInfoWindowClick(Marker marker) {
		return false;
	}
}
