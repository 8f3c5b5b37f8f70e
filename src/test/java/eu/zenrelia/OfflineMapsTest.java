/*
 * Robolectric tests of offline maps. They download, show progress for and delete cells of the map
 * download page's zoom-4 grid, remove all maps from settings, persist the drawer's offline switch,
 * store a downloaded guide's regions, recover when the offline database refuses new regions, and
 * show the world-map replacement dialog once after an update. The static helpers pan the map to a
 * cell's centre and tap the screen centre. After letting the main looper run, they check for the
 * cell's symbol in the rendered downloaded layer. offlineDatabaseFull simulates a full disk by
 * adding or dropping an SQLite trigger in the map library's offline database.
 */
package eu.zenrelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import eu.zenrelia.billing.PurchaseManager;
import eu.zenrelia.enums.BackgroundActivity;
import eu.zenrelia.map.MapOfflineManager;
import eu.zenrelia.toolbar.GuidesPage;
import eu.zenrelia.toolbar.MapDownloadPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cells of the offline map page, deleting one and all of them, the map of a downloaded guide and the
 * bundled world map; the drawer's offline switch; regions the offline database refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {

	/** Two neighbouring cells of the grid (tiles of its zoom, 4) */
	private static final int[] CELL_A = {8, 5}, CELL_B = {9, 5};

	/**
	 * The second launched activity's checkbox is checked, so the offline setting outlives the
	 * activity that changed it.
	 */
	@Test
	public void offlineSwitchInDrawerIsKeptAndStopsGuideDownload() throws Exception {
		MainActivity main = TestApp.launch();
		main.findViewById(R.id.buttonMenu).performClick();
		main.findViewById(R.id.drawerOffline).performClick();
		CheckBox offline = TestApp.launch().findViewById(R.id.drawerOffline);
		assertTrue(offline.isChecked());

		// The guide's caption starts its download. The service is then run by hand, and it must
		// report the offline-mode error in a dialog.
		GuidesTest.caption(GuidesTest.openGuide(main, (GuidesPage) TestApp.page(main, R.id.drawerGuides), 0)).performClick();
		TestApp.runService();
		TestApp.waitFor(() -> TestApp.dialogTexts().contains(main.getString(R.string.error_offline_mode)));
		// Unchecks through the second activity's checkbox, and the stored preference follows it.
		offline.performClick();
		assertFalse(ZenreLia.App.getPreferences().isOfflineMode());
	}

	@Test
	public void twoCellsAreDownloadedAndOneDeleted() throws Exception {
		MainActivity main = TestApp.launch();
		openDownloadPage(main);
		tap(main, CELL_A);
		tap(main, CELL_B);
		assertTrue(done(main, CELL_A) && done(main, CELL_B));

		tapAndConfirm(main, CELL_A, R.string.delete_region_title);
		assertFalse(done(main, CELL_A));
		assertTrue(done(main, CELL_B));
	}

	@Test
	public void cellShowsItsDownloadProgress() throws Exception {
		MainActivity main = TestApp.launch();
		openDownloadPage(main);
		List<String> shown = new ArrayList<>();
		tap(main, CELL_A);
		// Each pass records the progress text and runs one posted task. The loop ends once the
		// cell's downloading layer is removed.
		for (SymbolLayer layer; (layer = (SymbolLayer) main.getMap().getMapboxMap().getLayer("downloading_400080005")) != null; ) {
			shown.add(layer.getTextField().getValue());
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The first text shown is the waiting label, before any progress arrives.
		assertEquals(main.getString(R.string.waiting), shown.get(0));
		assertEquals("24%", shown.get(shown.size() - 1));
		assertTrue(done(main, CELL_A));
	}

	@Test
	public void deletingAllFromSettingsRemovesTheCells() throws Exception {
		MainActivity main = TestApp.launch();
		openDownloadPage(main);
		tap(main, CELL_B);
		assertTrue(done(main, CELL_B));
		main.onBackPressed();
		SettingsActivity settings = TestApp.settings(main).get();
		// Opens the remove-all-offline-maps preference by its key. yes() then answers the
		// confirmation dialog.
		Preference preference = TestApp.preference(settings, R.string.settings_key_remove_offline_maps, true);
		TestApp.yes();
		// Removal runs in the background, so the test waits until it is no longer registered as
		// running.
		TestApp.waitFor(() -> !PurchaseManager.isBackgroundActivity(BackgroundActivity.OFFLINE_MAP_REMOVING));
		// The idle summary is shown with a count of 0.
		assertEquals(settings.getString(R.string.settings_remove_offline_maps_summary_idle, "0"), preference.getSummary());
		settings.finish();

		openDownloadPage(main);
		// the cell's region is gone with its tiles: a tap downloads it anew, without asking
		assertFalse(done(main, CELL_B));
		tap(main, CELL_B);
		assertTrue(done(main, CELL_B));
	}

	@Test
	public void downloadedGuideBringsItsOfflineMaps() throws Exception {
		TestApp.servers();
		GuidesTest.download(TestApp.launch());
		List<OfflineRegion> complete = new ArrayList<>();
		// Lists every stored region and asks each for its status. Only complete regions of the
		// free guide are kept, and errors are ignored.
		OfflineManager.getInstance(RuntimeEnvironment.getApplication()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
			@Override
			public void onList(OfflineRegion[] regions) {
				for (OfflineRegion region : regions) {
					region.getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
						@Override
						public void onStatus(OfflineRegionStatus status) {
							if (MapOfflineManager.decodeProductId(region) == GuidesTest.FREE
									&& status.getCompletedResourceCount() == status.getRequiredResourceCount()) {
								complete.add(region);
							}
						}

						@Override
						public void onError(String error) {
						}
					});
				}
			}

			@Override
			public void onError(String error) {
			}
		});
		// Runs the list and status callbacks, which the offline manager delivers on the main
		// looper.
		ShadowLooper.idleMainLooper();
		// the map of the guide's area and that of its one track
		assertEquals(2, complete.size());
	}

	@Test
	public void guideDownloadEndsWhenItsMapsCannotBeStored() throws Exception {
		TestApp.servers();
		MainActivity main = TestApp.launch();
		// Region inserts are refused before the guide download starts. The test passes when
		// GuidesTest.download returns without throwing.
		offlineDatabaseFull(main, true);
		GuidesTest.download(main);
	}

	@Test
	public void cellThatCannotBeStoredLetsTheNextOneDownload() throws Exception {
		MainActivity main = TestApp.launch();
		openDownloadPage(main);
		offlineDatabaseFull(main, true);
		tap(main, CELL_A);
		ShadowLooper.idleMainLooper();
		// A refused cell is reported in a toast that starts with the tile error header.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.error_downloading_tile_header)));
		offlineDatabaseFull(main, false);
		tap(main, CELL_B);
		assertTrue(done(main, CELL_B));
		// The refused cell leaves no downloaded symbol, and it does not block the next cell.
		assertFalse(done(main, CELL_A));
	}

	@Test
	public void updatedAppReplacesTheWorldMapAndSaysSoOnce() throws Exception {
		// the app of version 240 ran, then this version starts
		ZenreLia.App.getPreferences().putLastAppVersion("240");
		// Reruns Application.onCreate, so start-up sees the stored earlier version.
		RuntimeEnvironment.getApplication().onCreate();
		MainActivity main = TestApp.launch();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MapOfflineDBReplacedDialog"));
		// A second launch no longer finds the dialog, so it appears only once per update.
		assertNull(TestApp.launch().getSupportFragmentManager().findFragmentByTag("MapOfflineDBReplacedDialog"));
	}

	// ---------------------------------------------------------------------------------------------

	static void openDownloadPage(MainActivity main) throws Exception {
		main.findViewById(R.id.buttonMenu).performClick();
		main.findViewById(R.id.drawerMapDownload).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof MapDownloadPage);
	}

	/** The centre of a cell, where its symbol is drawn */
	static LatLng centre(int[] cell) {
		// Standard Web Mercator tile centre with 16 tiles per side at zoom 4. For CELL_A {8, 5}:
		// longitude = 8.5 / 16 × 360 − 180 = 11.25°; n = π(1 − 11/16) ≈ 0.982, and atan(sinh n) ≈
		// 48.9° latitude.
		double n = Math.PI * (1 - 2 * (cell[1] + 0.5) / 16);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), (cell[0] + 0.5) / 16 * 360 - 180);
	}

	/** Pans the map to the cell and taps its symbol; what the tap starts waits in the main looper. */
	static void tap(MainActivity main, int[] cell) {
		// Centring the camera on the cell puts its symbol under the middle of the map view, where
		// the tap lands.
		main.getMap().moveCameraTo(centre(cell), null, false);
		ShadowLooper.idleMainLooper();
		View mapView = main.findViewById(R.id.mapView);
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap. No idling follows, so the map
		// handles the tap only when the caller next lets the looper run.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the cell, checks the title of the dialog that asks about it and answers with its positive button. */
	static void tapAndConfirm(MainActivity main, int[] cell, int title) {
		tap(main, cell);
		// Runs the tap so that its dialog is shown before it is read.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Whether the page draws the cell's "done" symbol */
	static boolean done(MainActivity main, int[] cell) {
		// Runs pending work first, so a download or deletion started by a tap is reflected in the
		// layer.
		ShadowLooper.idleMainLooper();
		MapboxMap mapboxMap = main.getMap().getMapboxMap();
		PointF point = mapboxMap.getProjection().toScreenLocation(centre(cell));
		// Queries a 2×2 px box around the cell centre, only in the downloaded layer.
		return !mapboxMap.queryRenderedFeatures(new RectF(point.x - 1, point.y - 1, point.x + 1, point.y + 1),
				MapOfflineManager.LAYER_DOWNLOADED_ID).isEmpty();
	}

	/** Whether the offline database refuses new regions, as on a full disk */
	static void offlineDatabaseFull(MainActivity main, boolean full) {
		// The offline database of the map library lives in its cache path.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(FileSource.getCachePath(main), "mbgl-offline.db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE)) {
			// The trigger aborts every insert into regions with SQLite's full-disk message. DROP
			// has no IF EXISTS, so false must follow a call with true, and true fails if the
			// trigger already exists.
			db.execSQL(full ? "CREATE TRIGGER full BEFORE INSERT ON regions BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END"
					: "DROP TRIGGER full");
		}
	}
}
