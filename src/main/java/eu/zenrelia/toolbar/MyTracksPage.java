/*
 * Shows the user's saved tracks as map pins and as a list, with the same load-and-rebuild cycle as
 * the points-of-interest page. When a stored track lacks a latitude or longitude, its GPX file is
 * parsed and the first trek point is used as its position. The page record is then updated with
 * those recovered values. Page-change events reload the data only while the page is active.
 */
package eu.zenrelia.toolbar;

import android.util.Log;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.ResourceUtils;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.TagWidget;

import java.util.List;

public class MyTracksPage extends ListPage implements Listeners.PageChangeListener {

	private static final String TAG = MyTracksPage.class.getName();
	private Tags data = new Tags();

	public static MyTracksPage create() {
		MyTracksPage page = new MyTracksPage();
		page.title = ZenreLia.App.getContext().getString(R.string.activity_title_myTracks);
		return page;
	}

	@Override
	public void onActive() {
		super.onActive();
		Listeners.addPageChangeListeners(this);
	}

	@Override
	public void onDeactive() {
		Listeners.removePageChangeListeners(this);
		super.onDeactive();
	}

	@Override
	public void onPageChanged(long guid) {
		loadData();
	}

	@Override
	public void onListItemClick(long tagId) {
		closeList();
		selectMarker(data.findTagByTagId(tagId));
	}

	@Override
	public AsyncResult onLoadAsyncData(Object... params) {
		return new AsyncResult("pages", DB.listMyTracks());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAsyncDataLoaded(AsyncResult result) {
		data.clear();
		cleanPins();
		List<Page> pages = result.get("pages");
		if (EmptinessChecker.isNotEmpty(pages)) {
			for (Page page : pages) {
				// A failure to read or parse the GPX file is only logged. The page still gets a
				// pin and a list entry, with whatever coordinates it already had.
				try {
					// try to load latitude and longitude from the GPX file if they are null
					if ((page.getLatitude() == null || page.getLongitude() == null)) {
						Gpx.GpxTrekPoint gpxTrekPoint = Gpx.loadInitialTrekPoint(Gpx.parseGpx(ResourceUtils.pathFile(ZenreLia.App.getContext(), page.getGpxPath())));
						// A null trek point leaves the page's coordinates unchanged, and update()
						// is not called.
						if (gpxTrekPoint != null) {
							page.setLatitude(gpxTrekPoint.getLatitude().floatValue());
							page.setLongitude(gpxTrekPoint.getLongitude().floatValue());
							page.update();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Error while recoverint track", e);
				}
				// The pin is built after any recovery, so it uses the coordinates taken from the
				// GPX file when they were found.
				Pin pin = Pin.ofPage(page);
				pins.add(pin);
				data.add(Tag.of(page, pin));
			}
		}
		drawPins();
		adjustList();
		zoomOrSelectPin();

	}

	public void adjustList() {
		DynamicWidgetListModel model = adapter.getModel();
		model.clear();

		// Each tag's item goes through addNotNull, while a delimiter is always added after it.
		for (Tag tag : data.getList()) {
			model.addNotNull(TagWidget.listItemFromTag(this, tag));
			model.add(new DelimiterWidget());
		}
		adapter.notifyDataSetChanged();
	}

}
