/*
 * Shows the user's saved points of interest both as map pins and as a list. onLoadAsyncData stores
 * the database result under the key "pages", and onAsyncDataLoaded reads it back by that same key.
 * It then rebuilds the Tags index, the pins and the list model together, so a list click can find
 * its tag by id. Page-change events reload the data only while the page is active.
 */
package eu.zenrelia.toolbar;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.TagWidget;

import java.util.List;

public class MyPoisPage extends ListPage implements Listeners.PageChangeListener {

	private Tags data = new Tags();

	public static MyPoisPage create() {
		MyPoisPage page = new MyPoisPage();
		page.title = ZenreLia.App.getContext().getString(R.string.activity_title_myPois);
		return page;
	}

	@Override
	public void onActive() {
		super.onActive();
		// Paired with the removal in onDeactive, so page-change events trigger reloads only while
		// this page is active.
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
		return new AsyncResult("pages", DB.listMyPois());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAsyncDataLoaded(AsyncResult result) {
		// The tags and pins are emptied first so that a reload keeps nothing from the previous
		// result. Each page then gets one pin and one tag that refers to that pin.
		data.clear();
		cleanPins();
		List<Page> pages = result.get("pages");
		if (EmptinessChecker.isNotEmpty(pages)) {
			for (Page page : pages) {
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
