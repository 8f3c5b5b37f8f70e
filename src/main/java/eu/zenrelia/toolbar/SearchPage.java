/*
 * Runs a combined search as the user types in the toolbar's search field and presents the results
 * as a list and as map pins. Each edit stamps a new request time and starts a background load;
 * onLoadAsyncData queries stored pages, parses typed coordinates and calls online geocoding, and
 * onAsyncDataLoaded accepts only the newest stamp before turning the results into tags and pins.
 * adjustList then builds the visible rows from those tags. When FLAG_SELECT_LOCATION is set, the
 * page works as a location picker: a chosen place is put under "result" in its input bundle and
 * the page finishes.
 */
package eu.zenrelia.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;

import cz.eternal.util.B;
import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.PageByNameComparator;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.map.Tag;
import eu.zenrelia.map.TagType;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.HttpServices;
import eu.zenrelia.util.Res;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.InfoTextWidget;
import eu.zenrelia.widget.SearchNoResultTextWidget;
import eu.zenrelia.widget.TagWidget;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchPage extends RightActionPage implements TextView.OnEditorActionListener, TextWatcher {

	private static final String TAG = SearchPage.class.getSimpleName();

	public static final int ACTION_SELECT_LOCATION = 1122;
	public static final String FLAG_SELECT_LOCATION = "selectLocation";

	/**
	 * Matches two decimal numbers, each with a dot or a comma as the separator and optional N or E
	 * suffixes, joined by one space, comma, semicolon or colon; for example "50,08N 14,42E" gives
	 * groups "50,08" and "14,42".
	 */
	public final static String GEOLOCATION_PATTERN = "(\\d+[\\.,]\\d+)[Nn]?[ ,;:](\\d+[\\.,]\\d+)[Ee]?";

	public static SearchPage create() {
		return new SearchPage();
	}

	public static SearchPage create(Bundle input) {
		SearchPage page = new SearchPage();
		page.input = input;
		return page;
	}

	private EditText editText = null;
	private String text = null;
	private Tags data = new Tags();

	@Override
	protected View createHeaderView() {
		View v = super.createHeaderView();
		editText = v.findViewById(R.id.edit);
		// The restored text is set before the listeners are attached, so putting it back does not
		// start a search by itself.
		editText.setText(text);
		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(this);
		return v;
	}

	@Override
	protected int getHeaderViewId() {
		return R.layout.toolbar_header_search;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Called after every edit, so each keystroke goes through loadData and starts a fresh
		// request.
		loadData();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onLoadData() {
		// The stamp is passed with the request and compared again in onAsyncDataLoaded, so results
		// from earlier keystrokes that arrive late are dropped.
		lastTimestamp = System.currentTimeMillis();
		map.clearMap();
        loadAsyncData(lastTimestamp, editText.getText().toString());
    }

    /**
     * Stamp of the newest request; only a result carrying this exact value is shown.
     */
    private Long lastTimestamp;

	@Override
	public AsyncResult onLoadAsyncData(Object... objects) {
		AsyncResult r = new AsyncResult();
		List<Page> pages = new ArrayList<>();
		List<NavigationPlace> parsedLocations = new ArrayList<>();
		List<Pin> onlineGeocoding = new ArrayList<>();
		String onlineNoResultReason = null;
		String offlineNoResultReason = null;
		boolean searching = true;
		long timestamp = 0;
        if (objects != null) {
            // objects[0] is the request stamp and objects[1] the search text, in the order
            // onLoadData passes them.
            timestamp = (Long)objects[0];
            String searchText = (String)objects[1];
            if (StringUtils.isNotEmpty(searchText)) {
				AnalyticsHelper.logSearch(searchText);
                // NFKD splits accented letters into a base letter plus combining marks, and
                // removing \p{M} drops the marks, so "Líšeň" is searched as "Lisen"; only the page
                // search uses this cleaned text.
                String searchTextCleaned = Normalizer.normalize(searchText, Normalizer.Form.NFKD).replaceAll("\\p{M}", "");
                Log.i(TAG, "Searching for: " + searchTextCleaned);
                if (StringUtils.isNotEmpty(searchTextCleaned)) {
                    pages = DB.searchPages(searchTextCleaned);
                }
				// Coordinate parsing and online geocoding use the raw text, not the cleaned one.
				parsedLocations.addAll(parsedLocations(searchText));

				Resources res = Res.getResources();
				if (!AppUtil.isNetworkAvailable(ZenreLia.App.getContext(), true)) {
					onlineNoResultReason = res.getString(R.string.searchNoResult_noInternetConnection);
				} else if (searchText.length() <= 2) {
					onlineNoResultReason = res.getString(R.string.searchNoResult_textTooShort2);
				} else {
					try {
						onlineGeocoding.addAll(HttpServices.search(searchText));
						if (onlineGeocoding.isEmpty()) {
							onlineNoResultReason = res.getString(R.string.searchNoResult_noMatch_forOnline);
						}
					} catch (Exception e) {
						eu.zenrelia.Error.processException(e, "Error while geocoding through mapbox api");
						onlineNoResultReason = res.getString(R.string.searchNoResult_systemError);
					}
				}
			} else {
                if (input != null) {
                    // With empty text, the page search runs with an empty query only when the page
                    // was opened with an input bundle.
                    pages = DB.searchPages("");
                }
                // searching=false makes adjustList show only the points-of-interest section,
                // without the online section or the no-result reasons.
                searching = false;
            }
        } else {
            searching = false;
        }

		if (pages.isEmpty()) {
			// Set even when not searching, but adjustList reads it only in the searching layout.
			offlineNoResultReason = Res.getResources().getString(R.string.searchNoResult_noMatch_forOffline);
		}

		Collections.sort(pages, new PageByNameComparator());
        r.put("timestamp", timestamp);
		r.put("parsedLocations", parsedLocations);
		r.put("pages", pages);
        r.put("onlineGeocoding", onlineGeocoding);
		r.put("onlineNoResultReason", onlineNoResultReason);
		r.put("offlineNoResultReason", offlineNoResultReason);
		r.put("searching", searching);

		if (B.getBoolean(input, FLAG_SELECT_LOCATION, false)) {
			// The count logged is pages plus online results; parsed coordinates are not included.
			AnalyticsHelper.logPickerShowSearchResults(pages.size() + onlineGeocoding.size());
		}

		Log.i(TAG, "Size of found pages " + pages.size());
        Log.i(TAG, "Size of found addresses " + onlineGeocoding.size());

		return r;
    }

	private List<NavigationPlace> parsedLocations(String searchText) {
		List<NavigationPlace> parsedLocations = new ArrayList<>();
		// Only the first match is used, so at most one place is returned. Both parts are
		// normalised to a dot before parsing, so "50,08" becomes 50.08.
		Pattern pattern = Pattern.compile(GEOLOCATION_PATTERN);
		Matcher matcher = pattern.matcher(searchText);

		if (matcher.find()) {
			Double latitude = Double.parseDouble(matcher.group(1).replaceAll(",", "."));
			Double longitude = Double.parseDouble(matcher.group(2).replaceAll(",", "."));
			parsedLocations.add(new NavigationPlace(AppUtil.formatGEO(latitude, longitude), latitude, longitude));
		}

		return parsedLocations;
	}

	@Override
    public void onAsyncDataLoaded(AsyncResult r) {
        if ((long)r.get("timestamp") == lastTimestamp) {
			// The tags and pins from the previous result are cleared before they are refilled, so
			// the list and the map never mix two searches.
			data.clear();
			cleanPins();

			List<NavigationPlace> parsedLocations = r.get("parsedLocations");
			List<Page> pages = r.get("pages");
            List<Pin> onlineGeocoding = r.get("onlineGeocoding");
            String onlineNoResultReason = r.get("onlineNoResultReason");
			String offlineNoResultReason = r.get("offlineNoResultReason");
            boolean searching = (boolean) r.get("searching");

			// With no search text in picker mode, "current location" (when a last fix exists) and
			// "choose on map" are offered as the first rows.
			if (!searching && onlineGeocoding.isEmpty() && B.getBoolean(input, FLAG_SELECT_LOCATION, false)) {
				Location currentLocation = toolbar.getActivity().getLastLocation();
				if (currentLocation != null ) {
					NavigationPlace nvPlace = new NavigationPlace(Res.getString(R.string.navigation_action_add_current_location),
							currentLocation.getLatitude(), currentLocation.getLongitude());
					data.add(Tag.ofCurrentLocation(nvPlace));
				}
				data.add(Tag.ofChooseLocation(Res.getString(R.string.navigation_action_add_map_point)));
			}

			boolean selectLocation = B.getBoolean(input, FLAG_SELECT_LOCATION, false);

			// Tag order decides row order within each section: online geocoding results first,
			// then parsed coordinates, which are also tagged as online items, then stored pages.
			for (Pin pin: onlineGeocoding) {
				data.add(Tag.ofSearchedOnlineItem(pin));
				pins.add(pin);
			}

			for (NavigationPlace nvPlace: parsedLocations) {
				Pin pin = selectLocation ?
						Pin.ofNavigationPlace(nvPlace, R.drawable.poi_custom_general) :
						Pin.ofAddable(nvPlace);
				data.add(Tag.ofSearchedOnlineItem(pin));
				pins.add(pin);
			}

			for (Page p: pages) {
				// In picker mode, a page becomes a plain navigation place with its page-type icon,
				// so tapping its info window returns coordinates instead of opening the page.
				Pin pin = selectLocation ?
						Pin.ofNavigationPlace(
								new NavigationPlace(p.getName(), p.getLatitude(), p.getLongitude()),
								PageType.getPageResourceId(p)
						) :
						Pin.ofPage(p, Pin.CHECK_PRODUCT_AVAILABILITY_AGAIN, null);
				data.add(Tag.ofSearchedOfflineItem(pin));
				pins.add(pin);
			}

            adjustList(onlineNoResultReason, offlineNoResultReason, searching);
        }
    }

	///////////////////////////////////////////////
	// List item click
	/////////////////////////////////////////////

	@Override
	public void onListItemClick(long id) {
		hideKeyboard();
		Tag tag = data.findTagByTagId(id);
		if (tag.is(TagType.CURRENT_LOCATION)) {
			// return navigation result!
			AnalyticsHelper.logPickerCurrentLocation();
			B.putSerializable(input, "result", tag.getNavigationPlace());
			// The chosen place goes back to the calling page through the input bundle.
			finish(input);
		} else if (tag.is(TagType.CHOOSE_LOCATION)) {
			Bundle selectorInput = new Bundle();
			B.putInt(selectorInput, "actionId", ACTION_SELECT_LOCATION);
			// The selector's answer comes back through onResultFromCalledPage, matched by
			// ACTION_SELECT_LOCATION.
			toolbar.nextPage(LocationSelectorPage.create(selectorInput));
		} else {
			closeList();
			// Pins are drawn only once the list is closed, so the map stays clear while the list
			// is open.
			drawPins();
			selectMarker(tag.getPin(), 11d);
		}
	}

	///////////////////////////////////////////////////////
	// onInfoWindowClickListener
	/////////////////////////////////////////////////////

	@Override
	public boolean onInfoWindowClick(Marker marker) {
		// return navigation result!
		if (B.getBoolean(input, FLAG_SELECT_LOCATION, false)) {
			Pin pin = markerManager.findPinByMarker(marker);
			// Turns whichever marker was tapped, whether a page, a coordinate or a geocoded pin,
			// into the place returned to the caller.
			B.putSerializable(input, "result", pin.createNavigationPlace());
			finish(input);
			return true;
		} else {
			// Returning false leaves the click unconsumed, so the map's default info-window
			// handling goes on.
			return false;
		}

	}

	///////////////////////////////////////////
	// Actions
	///////////////////////////////////////////

	@Override
	public void onRightAction() {
		// Toggles between the list and the map; closing the list draws the pins and moves the
		// camera so all of them are in view.
		if (listWrapperExpanded) {
			closeList();
			drawPins();
			map.animateCameraTo(pins, null);
		} else {
			map.clearMap();
			openList();
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// The keyboard's Done or Search key works like the right action, and returning true
		// consumes the key event.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
			onRightAction();
			return true;
		} else {
			return false;
		}
	}

	///////////////////////////////////////////
	// focus
	///////////////////////////////////////////

	@Override
	public void onActive() {
		super.onActive();
		Log.i(TAG, "FOCUS REQUESTED");
		// The soft keyboard is asked for only if the field actually took focus.
		if (editText.requestFocus()) {
			InputMethodManager imm =(InputMethodManager) toolbar.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
		openListIfClosed();
	}

	///////////////////////////////////////
	// Result from called page
	/////////////////////////////////////

	@Override
	public void onResultFromCalledPage(Bundle data) {
		int actionId = B.getInt(data, "actionId", 0);
		if (ACTION_SELECT_LOCATION == actionId) {
			// The picked place is copied into this page's own input, so the caller of the picker
			// receives it as if it had been chosen here.
			NavigationPlace nvPlace = (NavigationPlace) B.getSerializable(data, "result");
			B.putSerializable(input, "result", nvPlace);
			finish(input);
		}
	}

	///////////////////////////////////////////
	// Save / restore
	///////////////////////////////////////////

	@Override
	public void saveInstance(Bundle out) {
		super.saveInstance(out);
		if (editText !=null && editText.getText() != null) {
			B.putString(out, "searchText", editText.getText().toString());
		}
	}

	@Override
	public void restoreInstance(Bundle in) {
		super.restoreInstance(in);
		// Only kept in the field here; createHeaderView puts it into the EditText when the header
		// is built.
		text = B.getString(in, "searchText");
	}

	@Override
	public void onDeactive() {
		Log.i(TAG, "onDeactive !!!!");
		hideKeyboard();
		super.onDeactive();
	}

	private void hideKeyboard() {
		// editText is null after onDestroy, so this check lets the method be called late without
		// effect.
		if (editText != null) {
			InputMethodManager imm =(InputMethodManager) toolbar.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			editText.clearFocus();
		}
	}

	@Override
	public void onDestroy() {
		if (editText != null) {
			// Removing both listeners stops edits or key events from reaching a destroyed page.
			editText.setOnEditorActionListener(null);
			editText.removeTextChangedListener(this);
		}
		editText = null;
		super.onDestroy();
	}

	/**
	 * Rebuilds all list rows from the tags, adding a delimiter after each row. The searching
	 * layout always shows both section headers and puts a reason row in a section that is empty;
	 * the non-searching layout shows the points-of-interest header only when there are tags.
	 */
	public void adjustList(String onlineNoResultReason, String offlineNoResultReason, boolean searching) {
		DynamicWidgetListModel model = adapter.getModel();
		model.clear();
		Resources res = Res.getResources();
		Location location = toolbar.getActivity().getLastLocation();

		// CURRENT_LOCATION and CHOOSE_LOCATION
		for (Tag tag : data.getList()) {
			if (tag.is(TagType.CURRENT_LOCATION, TagType.CHOOSE_LOCATION)) {
				model.addNotNull(TagWidget.listItemFromTag(this, tag));
				model.add(new DelimiterWidget());
			}
		}

		if (searching) {
			model.add(new InfoTextWidget(res.getString(R.string.search_header_geocoding)));
			model.add(new DelimiterWidget());

			boolean empty = true;
			for (Tag tag : data.getList()) {
				if (tag.is(TagType.SEARCHED_ONLINE_ITEM)) {
					model.addNotNull(TagWidget.listItemFromTag(this, tag, location));
					model.add(new DelimiterWidget());
					empty = false;
				}
			}
			if (empty && StringUtils.isNotEmpty(onlineNoResultReason)) {
				model.add(new SearchNoResultTextWidget(onlineNoResultReason));
				model.add(new DelimiterWidget());
			}

			model.add(new InfoTextWidget(res.getString(R.string.search_header_pois)));
			model.add(new DelimiterWidget());

			empty = true;
			for (Tag tag : data.getList()) {
				if (tag.is(TagType.SEARCHED_OFFLINE_ITEM)) {
					model.addNotNull(TagWidget.listItemFromTag(this, tag, location));
					model.add(new DelimiterWidget());
					empty = false;
				}
			}
			if (empty && StringUtils.isNotEmpty(offlineNoResultReason)) {
				model.add(new SearchNoResultTextWidget(offlineNoResultReason));
				model.add(new DelimiterWidget());
			}
		} else {
			if (!data.getList().isEmpty()) {
				model.add(new InfoTextWidget(res.getString(R.string.search_header_pois)));
				model.add(new DelimiterWidget());
				for (Tag tag : data.getList()) {
					if (tag.is(TagType.SEARCHED_OFFLINE_ITEM)) {
						model.addNotNull(TagWidget.listItemFromTag(this, tag, location));
						model.add(new DelimiterWidget());
					}
				}
			}
		}

		adapter.notifyDataSetChanged();
		// An empty model closes the list, for example when the text is empty outside picker mode
		// and no pages were loaded.
		if (model.size() != 0) {
			openListIfClosed();
		} else {
			closeListIfOpened();
		}
	}
}
