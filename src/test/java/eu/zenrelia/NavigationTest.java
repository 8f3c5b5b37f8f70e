/*
 * Robolectric tests that drive the map screen's drawer as a user would: searching for places by
 * name and by coordinates, picking a route start on the map, planning a bike route and saving it
 * as a track, and the messages shown when a search or a route fails. Every test gets a fresh
 * MainActivity with the replacement servers running. The static helpers find rows and views in a
 * page's list adapter, click them, drag the map and wait for background work. Each helper takes
 * the activity as an argument, so PoisTest imports and reuses them.
 */
package eu.zenrelia;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.zenrelia.enums.PageType;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.toolbar.LocationSelectorPage;
import eu.zenrelia.toolbar.MapPage;
import eu.zenrelia.toolbar.MyTracksPage;
import eu.zenrelia.toolbar.NavigationPage;
import eu.zenrelia.toolbar.SearchPage;
import eu.zenrelia.toolbar.ToolbarPage;
import eu.zenrelia.toolbar.TrackGpxPage;
import eu.zenrelia.util.DB;
import eu.zenrelia.widget.GpxWidget;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import replacementserver.ReplacementServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, picking a point, route planning and saving a route, from the map screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Launched anew before each test, after the replacement servers are up. The tests share it
	 * only with the private pick helper.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		TestApp.servers();
		main = TestApp.launch();
	}

	@Test
	public void searchFindsPlaceByNameAndByCoordinates() throws Exception {
		SearchPage search = (SearchPage) drawer(main, R.id.drawerSearch);
		type(search, "museum");
		// a found place shows as a pin on the map with its info window
		click(await(() -> row(main, search, "National Museum")));
		// The info window is the last child of the map view (see infoWindow), and it must show the
		// found place's name.
		assertTrue(shows(infoWindow(main), "National Museum"));
		// Latitude and longitude typed as one query. The result row is matched by the latitude
		// text alone, which it contains.
		type(search, "50.0875 14.4213");
		click(await(() -> row(main, search, "50.0875")));

		// the point becomes an own POI, which the search then finds in the database
		infoWindow(main).performClick();
		// Robolectric does not start the activity; it only records the intent. The test therefore
		// builds and sets up PoiEditActivity from that intent itself.
		PoiEditActivity add = Robolectric.buildActivity(PoiEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.editName)).setText("Picnic spot");
		// Saves the new POI under the name typed above.
		add.findViewById(R.id.actionbar_action).performClick();
		// The query is lower case but still matches the row labelled "Picnic spot".
		type(search, "picnic");
		click(await(() -> row(main, search, "Picnic spot")));
		infoWindow(main).performClick();
		// Lets the page switch posted by the click run before the active page is read.
		settle();
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof PoiDetailPage);
	}

	@Test
	public void pointPickedOnTheMapBecomesTheRouteStart() throws Exception {
		NavigationPage navigation = (NavigationPage) drawer(main, R.id.drawerNavigation);
		click(row(main, navigation, main.getString(R.string.navigation_start)));
		settle();
		SearchPage search = (SearchPage) TestApp.toolbar(main).getActivePage();
		// The search page fills its rows asynchronously, so the row is polled for rather than read
		// at once.
		click(await(() -> row(main, search, main.getString(R.string.navigation_action_add_map_point))));
		settle();
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof LocationSelectorPage);
		// Moves the map 120 px right and 80 px down from its centre, so the selector's title shows
		// the point now under it.
		drag(main.findViewById(R.id.mapView), 120, 80);
		TextView point = main.findViewById(R.id.mapWrapper).findViewById(R.id.btnTitle);
		String picked = point.getText().toString();
		// Coordinates contain digits, so the title must have at least one. The title itself is the
		// failure message.
		assertTrue(picked, picked.matches(".*\\d.*"));
		point.performClick();
		settle();
		// Choosing the point returns to the very NavigationPage instance that asked for it, not to
		// a new one.
		assertSame(navigation, TestApp.toolbar(main).getActivePage());
		assertNotNull(row(main, navigation, picked));
	}

	@Test
	public void routeBetweenTwoPlacesShowsWithProfileAndSavesAsTrack() throws Exception {
		NavigationPage navigation = (NavigationPage) drawer(main, R.id.drawerNavigation);
		pick(navigation, main.getString(R.string.navigation_start), "National Museum");
		pick(navigation, main.getString(R.string.navigation_finish), "Old Town Hall");
		// Selects the bike profile. The saved track's type is checked against this profile at the
		// end.
		view(main, navigation, R.id.btnBike).performClick();
		click(row(main, navigation, main.getString(R.string.navigation_search)));
		// Returns null until a TrackGpxPage is active, which keeps await polling.
		TrackGpxPage route = await(() -> TestApp.toolbar(main).getActivePage() instanceof TrackGpxPage ? (TrackGpxPage) TestApp.toolbar(main).getActivePage() : null);
		assertFalse(main.getMap().getMapboxMap().getPolylines().isEmpty());
		assertTrue(route.adapter.getModel().stream().anyMatch(w -> w instanceof GpxWidget));

		// Saving the route starts TrackActivity. Its save button must finish it.
		click(row(main, route, main.getString(R.string.track_add)));
		TrackActivity track = Robolectric.buildActivity(TrackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		track.findViewById(R.id.actionbar_action).performClick();
		assertTrue(track.isFinishing());
		MyTracksPage tracks = (MyTracksPage) drawer(main, R.id.drawerMyTracks);
		assertNotNull(await(() -> row(main, tracks, "National Museum")));
		// This test saves only one track, so the first listed is the one just saved. Its type
		// records the bike profile.
		assertEquals(PageType.TRACK_CUSTOM_BIKE.getCode(), (short) DB.listMyTracks().get(0).getType());
	}

	@Test
	public void searchWithoutMatchAndRouteWithoutServerTellWhy() throws Exception {
		SearchPage search = (SearchPage) drawer(main, R.id.drawerSearch);
		// Two letters give the too-short message instead of a search.
		type(search, "Mu");
		await(() -> row(main, search, main.getString(R.string.searchNoResult_textTooShort2)));
		type(search, "Xyzzy");
		// An unmatched word yields a no-match row for online search and another for offline. The
		// online one comes later, so it is awaited.
		await(() -> row(main, search, main.getString(R.string.searchNoResult_noMatch_forOnline)));
		assertNotNull(row(main, search, main.getString(R.string.searchNoResult_noMatch_forOffline)));

		NavigationPage navigation = (NavigationPage) drawer(main, R.id.drawerNavigation);
		// With neither start nor finish set, the search only shows a validation toast.
		click(row(main, navigation, main.getString(R.string.navigation_search)));
		assertEquals(main.getString(R.string.navigation_validation), ShadowToast.getTextOfLatestToast());
		pick(navigation, main.getString(R.string.navigation_start), "National Museum");
		pick(navigation, main.getString(R.string.navigation_finish), "Old Town Hall");
		// The routing server is stopped only after both places are picked, so place search still
		// works and only the route request fails.
		ReplacementServers.stop(ReplacementServers.ROUTING);
		click(row(main, navigation, main.getString(R.string.navigation_search)));
		// Polls until any alert dialog has been shown.
		await(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), main.getString(R.string.alertDialog_route_not_found)));
		// A failed route leaves the user on the navigation page.
		assertSame(navigation, TestApp.toolbar(main).getActivePage());
	}

	/** Chooses the place of a route row through the search page, by the name it finds online */
	private void pick(NavigationPage navigation, String rowLabel, String name) throws Exception {
		// The route row opens the search page, whose result is returned to this row.
		click(row(main, navigation, rowLabel));
		settle();
		SearchPage search = (SearchPage) TestApp.toolbar(main).getActivePage();
		type(search, name);
		// The name serves both as the query and as the text of the result row to click.
		click(await(() -> row(main, search, name)));
		// the picked place's info window returns it
		infoWindow(main).performClick();
		settle();
		assertSame(navigation, TestApp.toolbar(main).getActivePage());
	}

	// helpers shared with PoisTest: the app driven as a user drives it

	/** Goes back to the map page, then opens a drawer entry */
	static ToolbarPage drawer(MainActivity main, int entry) throws Exception {
		// Starting from the map page guarantees that the menu button is the one shown there.
		home(main);
		main.findViewById(R.id.buttonMenu).performClick();
		main.findViewById(entry).performClick();
		settle();
		return TestApp.toolbar(main).getActivePage();
	}

	static void home(MainActivity main) throws Exception {
		// Presses back until the map page is active. It returns at once if the map page is already
		// active.
		while(!(TestApp.toolbar(main).getActivePage() instanceof MapPage)) {
			main.findViewById(R.id.buttonBack).performClick();
			settle();
		}
	}

	/**
	 * setText runs any text watchers of the header's field, just as typing would.
	 */
	static void type(ToolbarPage page, String text) {
		((EditText) page.getHeaderView().findViewById(R.id.edit)).setText(text);
	}

	/** The info window of the selected pin */
	static View infoWindow(MainActivity main) {
		// Relies on the info window being the view added to the map view last.
		ViewGroup mapView = main.findViewById(R.id.mapView);
		return mapView.getChildAt(mapView.getChildCount() - 1);
	}

	/** The row of the page's list that shows text, or null */
	static View row(MainActivity main, ListPage page, String text) {
		// Each row is inflated anew with no view to reuse and a throwaway parent. The returned
		// view is a copy whose listeners act on the same adapter data. Matching is by substring,
		// and the first matching row wins.
		for(int i = 0; i < page.adapter.getCount(); i++) {
			View view = page.adapter.getView(i, null, new FrameLayout(main));
			if(shows(view, text)) {
				return view;
			}
		}
		return null;
	}

	/** The view with this id in the page's list, or null */
	static View view(MainActivity main, ListPage page, int id) {
		// Returns the first row's view that has this id, whatever its text.
		for(int i = 0; i < page.adapter.getCount(); i++) {
			View view = page.adapter.getView(i, null, new FrameLayout(main)).findViewById(id);
			if(view != null) {
				return view;
			}
		}
		return null;
	}

	static boolean shows(View view, String text) {
		// A TextView counts only if it is itself visible. Its text need only contain the given
		// text, so "22" matches "220 m".
		if(view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if(shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Clicks the first view in the tree that takes clicks */
	static boolean click(View view) {
		// Depth-first: a view with its own listener is clicked without visiting its children. The
		// view must not be null.
		if(view.hasOnClickListeners()) {
			return view.performClick();
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if(click(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** A finger moving across the view by dx, dy */
	static void drag(View view, float dx, float dy) {
		// Five events 20 ms apart. The factor f is 0, 1/3, 2/3, 1, 1, so the finger goes down at
		// the centre, moves in three equal steps to (x+dx, y+dy) and lifts there.
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		for(int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, 3) / 3f;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x + dx * f, y + dy * f, 0));
		}
		settle();
	}

	static void settle() {
		// Advances the main looper's clock by one second and runs every task due by then,
		// including delayed ones.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Unlike Supplier, this lets probes call helpers that throw checked exceptions.
	 */
	interface Probe<T> {
		T get() throws Exception;
	}

	/** Waits up to 10 s for background work, running what it posts to the main thread */
	static <T> T await(Probe<T> probe) throws Exception {
		// 200 rounds with a 50 ms real sleep each give about 10 s of wall time. Each round first
		// runs what background threads posted to the main looper, then asks the probe.
		for(int i = 0; i < 200; i++) {
			settle();
			T value = probe.get();
			// Null and Boolean.FALSE keep waiting, so a probe can be a condition. Any other value,
			// including Boolean.TRUE, is returned.
			if(value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
