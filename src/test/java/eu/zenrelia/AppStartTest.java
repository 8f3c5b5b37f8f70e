/*
 * Checks what the first launches of the main screen do and what some screens show: the intro over
 * the map page and its skip button, the intro keeping a location across recreation, the previous
 * and next arrows over a guide's pins, the shipped product catalogue and the legend list. Each
 * test launches the app through TestApp and reads state from views, the map or the database.
 */
package eu.zenrelia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.mapbox.mapboxsdk.annotations.Marker;

import eu.zenrelia.entity.Product;
import eu.zenrelia.toolbar.GuidePage;
import eu.zenrelia.toolbar.GuidesPage;
import eu.zenrelia.toolbar.MapPage;
import eu.zenrelia.util.DB;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartShowsIntroOverMapPageAndSkipEndsIt() throws Exception {
		MainActivity main = TestApp.launch();
		// The first launch opens on the map page and starts the intro on top of it.
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof MapPage);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
		ViewPager pager = intro.findViewById(R.id.view_pager);
		// Jumps straight to the last intro page, without scrolling, before skipping.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		intro.findViewById(R.id.btnSkip).performClick();
		assertTrue(intro.isFinishing());

		MainActivity again = TestApp.launch();
		// Drains every activity the second launch started; an intent without a component counts as
		// not the intro.
		for(Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
			assertNotEquals(IntroActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
		}
	}

	@Test
	public void introKeepsTheLocationOfItsLastPageWhenRecreated() throws Exception {
		MainActivity main = TestApp.launch();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.08);
		fix.setLongitude(14.42);
		// With the location permission granted, a last GPS fix of 50.08, 14.42 is available to the
		// intro.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ViewPager pager = intro.get().findViewById(R.id.view_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		// the device is turned, then the user leaves and comes back
		intro.recreate().pause().stop().restart().resume();
		// After recreation and a full pause-to-resume cycle, the stored last map position still
		// has latitude 50.08, within 1e-4.
		assertEquals(50.08, ZenreLia.App.getPreferences().getLastMapLatLng().getLatitude(), 1e-4);
	}

	@Test
	public void arrowsStepThroughTheGuidesPins() throws Exception {
		MainActivity main = TestApp.launch();
		GuidePage guide = GuidesTest.openGuide(main, (GuidesPage) TestApp.page(main, R.id.drawerGuides), 0);
		View arrows = main.findViewById(R.id.arrows);
		assertEquals(View.GONE, arrows.getVisibility());
		// Clicks the guide's rows in order until one selects a pin and the arrows show; rows
		// without an item wrapper are skipped.
		for(int i = 0; arrows.getVisibility() != View.VISIBLE; i++) {
			View item = TestApp.row(guide, i).findViewById(R.id.itemWrapper);
			if(item != null) {
				item.performClick();
			}
		}
		// With a pin selected, next must move the selection to another marker and previous must
		// return to the first one.
		Marker first = selected(main);
		main.findViewById(R.id.buttonNext).performClick();
		assertNotEquals(first, selected(main));
		main.findViewById(R.id.buttonPrevious).performClick();
		assertEquals(first, selected(main));
	}

	private static Marker selected(MainActivity main) {
		// Runs posted map work so the selection made by a click is in place before it is read.
		ShadowLooper.idleMainLooper();
		return main.getMap().getMapboxMap().getSelectedMarkers().get(0);
	}

	@Test
	public void shippedCatalogueIsRead() {
		Set<Long> guids = new HashSet<>();
		for(Product product : DB.loadProductsByPrefLanguages()) {
			guids.add(product.getGuid());
		}
		// The set must be exactly 10 and 20, so a missing or extra product in the preferred
		// languages fails.
		assertEquals(new HashSet<>(java.util.Arrays.asList(10L, 20L)), guids);
		assertEquals("Old Town Walks", DB.loadProductPageRO(10L).getName());
	}

	@Test
	public void legendShowsItsRows() {
		LegendActivity legend = Robolectric.buildActivity(LegendActivity.class,
				LegendActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
		ListView list = legend.findViewById(R.id.listView);
		// More than ten rows shows the legend is filled, without pinning its exact content.
		assertTrue(list.getAdapter().getCount() > 10);
	}
}
