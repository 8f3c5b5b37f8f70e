/*
 * Covers the free guide's path from the shipped guides list and map pins to its page, its download
 * from the replacement content server into my guides and the read-write database, and its removal
 * alone or with all guides from settings. Failure tests stop the content server or put a 404-only
 * server on its port, and each restarts the replacement servers in finally. The static helpers
 * openGuide, caption and rwPage are also used by BillingTest and AppStartTest to reach a guide's
 * page, its action button and downloaded pages.
 */
package eu.zenrelia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.ProductPhase;
import eu.zenrelia.toolbar.GuidePage;
import eu.zenrelia.toolbar.GuidesPage;
import eu.zenrelia.util.DB;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import org.taltevik.StorageHelper;

import replacementserver.ReplacementServers;

import static eu.zenrelia.TestApp.dialogTexts;
import static eu.zenrelia.TestApp.page;
import static eu.zenrelia.TestApp.preference;
import static eu.zenrelia.TestApp.row;
import static eu.zenrelia.TestApp.runService;
import static eu.zenrelia.TestApp.servers;
import static eu.zenrelia.TestApp.settings;
import static eu.zenrelia.TestApp.texts;
import static eu.zenrelia.TestApp.waitFor;
import static eu.zenrelia.TestApp.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The guides list, one guide's page, my guides, the free download from the replacement content
 * server, deleting one guide and deleting all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

	/**
	 * Product id of the free guide, whose purchase must survive deleting all guides.
	 */
	static final long FREE = 10L;

	@BeforeClass
	public static void startServers() throws Exception {
		servers();
	}

	@Test
	public void guidesListShowsShippedGuidesOnMapAndOpensOne() throws Exception {
		MainActivity main = TestApp.launch();
		GuidesPage guides = (GuidesPage) page(main, R.id.drawerGuides);
		assertTrue(texts(guides).containsAll(List.of("Old Town Walks", "River Valley Cycling")));
		// One marker per shipped guide.
		assertEquals(2, main.getMap().getMapboxMap().getMarkers().size());

		GuidePage guide = openGuide(main, guides, 0);
		assertTrue(texts(guide).containsAll(List.of("Old Town Walks", "Castle Loop", "Castle Viewpoint", "Old Bridge")));
		// Before download, the caption offers the download, formatted with "2".
		assertEquals(main.getString(R.string.purchase_download, "2"), caption(guide).getText().toString());
	}

	@Test
	public void freeDownloadBringsGuideWithPagesIntoMyGuides() throws Exception {
		MainActivity main = TestApp.launch();
		GuidePage guide = download(main);
		// After download, the guide lists its two POIs and page 1003's GPX file exists.
		assertTrue(texts(guide).contains(main.getString(R.string.product_poi_count_rw, 2)));
		assertTrue(StorageHelper.getInstance().findFile(rwPage(1003L).getGpxPath()).isFile());

		List<String> mine = texts(page(main, R.id.drawerMyGuides));
		assertTrue(mine.contains("Old Town Walks"));
		// My guides lists only the downloaded guide, not the one on sale.
		assertFalse(mine.contains("River Valley Cycling"));
	}

	@Test
	public void deleteGuideRemovesItsContent() throws Exception {
		MainActivity main = TestApp.launch();
		GuidePage guide = download(main);
		File gpx = StorageHelper.getInstance().findFile(rwPage(1003L).getGpxPath());
		// On a downloaded guide the caption starts deletion; yes confirms its dialog.
		caption(guide).performClick();
		ShadowLooper.idleMainLooper();
		yes();
		runService();
		waitFor(() -> rwPage(1003L) == null);
		// The page leaves the database and its GPX file is removed, then the caption returns to
		// the download offer.
		assertFalse(gpx.exists());
		waitFor(() -> main.getString(R.string.purchase_download, "2").equals(caption(guide).getText().toString()));
	}

	@Test
	public void deleteAllFromSettingsRemovesDownloadedGuides() throws Exception {
		MainActivity main = TestApp.launch();
		download(main);
		preference(settings(main).get(), R.string.settings_key_remove_products, true);
		yes();
		runService();
		waitFor(() -> rwPage(1003L) == null);
		// the purchase stays, so the guide can be downloaded again
		assertTrue(ProductPhase.is(DB.loadProductInfo(FREE), ProductPhase.PURCHASED));
	}

	@Test
	public void downloadWithServerStoppedShowsTheError() throws Exception {
		MainActivity main = TestApp.launch();
		GuidePage guide = openGuide(main, (GuidesPage) page(main, R.id.drawerGuides), 0);
		ReplacementServers.stop(ReplacementServers.CONTENT);
		try {
			caption(guide).performClick();
			runService();
			// With nothing on the port, the download fails with the general import error and the
			// caption returns to the download offer.
			waitFor(() -> dialogTexts().contains(main.getString(R.string.error_importer_general_error)));
			waitFor(() -> main.getString(R.string.purchase_download, "2").equals(caption(guide).getText().toString()));
		} finally {
			servers();
		}
	}

	@Test
	public void downloadAnsweredNotFoundShowsTheImportErrorNotAnAppUpdate() throws Exception {
		MainActivity main = TestApp.launch();
		GuidePage guide = openGuide(main, (GuidesPage) page(main, R.id.drawerGuides), 0);
		ReplacementServers.stop(ReplacementServers.CONTENT);
		// a content server that lacks what it is asked for answers 404
		HttpServer missing = HttpServer.create(new InetSocketAddress("127.0.0.1", ReplacementServers.CONTENT), 0);
		// Every path answers 404 with no body; the test checks this yields the general import
		// error.
		missing.createContext("/", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
		missing.start();
		try {
			caption(guide).performClick();
			runService();
			waitFor(() -> dialogTexts().contains(main.getString(R.string.error_importer_general_error)));
		} finally {
			// Stopped at once, so the port is free for the replacement servers restarted next.
			missing.stop(0);
			servers();
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** Clicks a guide's row, then the info window of its selected pin. */
	static GuidePage openGuide(MainActivity main, GuidesPage guides, int row) throws Exception {
		waitFor(() -> guides.adapter.getCount() > row);
		// Clicking a row selects its pin; the idle runs posted map work so the pin's info window
		// is shown.
		row(guides, row).findViewById(R.id.itemWrapper).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup mapView = main.findViewById(R.id.mapView);
		// The info window is the map view's last child; clicking it opens the guide's page.
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		GuidePage guide = (GuidePage) TestApp.toolbar(main).getActivePage();
		// Rows load asynchronously, so the page is returned only once it has some.
		waitFor(() -> guide.adapter.getCount() > 0);
		return guide;
	}

	/** Downloads the free guide from its page's caption button. */
	static GuidePage download(MainActivity main) throws Exception {
		GuidePage guide = openGuide(main, (GuidesPage) page(main, R.id.drawerGuides), 0);
		caption(guide).performClick();
		runService();
		waitFor(() -> main.getString(R.string.purchase_downloaded).equals(caption(guide).getText().toString()));
		return guide;
	}

	static Page rwPage(long guid) {
		// Reads through a read-write session, so downloaded pages are found; it returns null once
		// a page is deleted, which the tests wait for.
		return DB.createSessionRW().getPageDao().load(guid);
	}

	static Button caption(GuidePage guide) {
		// The first row holding a detail button is taken as the caption; null if no row has one.
		for (int i = 0; i < guide.adapter.getCount(); i++) {
			View button = row(guide, i).findViewById(R.id.btnDetail);
			if (button != null) {
				return (Button) button;
			}
		}
		return null;
	}
}
