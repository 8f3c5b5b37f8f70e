/*
 * Robolectric tests of GPX tracks, from import to the track page's buttons. importActivity feeds
 * text to ImportTrackActivity through a content URI registered with the shadow content resolver.
 * importAndShow then clicks import and passes the resulting intent to a running MainActivity.
 * Doing so stores controller and trackGuid, which gpxFile and the assertions need afterwards. Each
 * test then clicks a widget of the TrackPage and checks the DB record, the stored GPX file or the
 * intents the app started.
 */
package eu.zenrelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.toolbar.MapPage;
import eu.zenrelia.toolbar.TrackPage;
import eu.zenrelia.util.DB;
import eu.zenrelia.widget.CaptionWidget;
import eu.zenrelia.widget.DeleteTrackButtonWidget;
import eu.zenrelia.widget.EditTrackButtonWidget;
import eu.zenrelia.widget.GpxWidget;
import eu.zenrelia.widget.PersistTrackButtonWidget;
import eu.zenrelia.widget.RevertTrackButtonWidget;
import eu.zenrelia.widget.ShareTrackButtonWidget;
import eu.zenrelia.widget.TrackDetailWidget;
import eu.zenrelia.widget.TrackWidget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.taltevik.StorageHelper;

import static eu.zenrelia.TestApp.waitFor;
import static eu.zenrelia.RecordingTest.await;
import static eu.zenrelia.RecordingTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {

	/**
	 * One track named "Castle->Lake": two segments of two points each (four points), heading north
	 * by 0.005 degrees a point, with heights falling 360, 340, 320, 300. Tests depend on the
	 * segment count, the point count, the last point and the name.
	 */
	private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><name>Castle->Lake</name>"
			+ "<trkseg><trkpt lat=\"50.000\" lon=\"14.000\"><ele>360</ele><time>2024-05-01T08:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"50.005\" lon=\"14.000\"><ele>340</ele><time>2024-05-01T08:10:00Z</time></trkpt></trkseg>"
			+ "<trkseg><trkpt lat=\"50.010\" lon=\"14.000\"><ele>320</ele><time>2024-05-01T08:20:00Z</time></trkpt>"
			+ "<trkpt lat=\"50.015\" lon=\"14.000\"><ele>300</ele><time>2024-05-01T08:30:00Z</time></trkpt></trkseg></trk></gpx>";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so these two start empty and are filled by
	 * importAndShow.
	 */
	private ActivityController<MainActivity> controller;
	private long trackGuid;

	@Test
	public void importedGpxShowsAsTrackWithGraphAndDetails() throws Exception {
		TrackPage page = importAndShow();
		assertEquals("Castle->Lake", ((CaptionWidget) await(page, CaptionWidget.class)).text);
		GraphView graph = RecordingTest.row(page, await(page, GpxWidget.class)).findViewById(R.id.graph);
		// The graph must hold exactly three series for this track.
		assertEquals(3, graph.getSeries().size());
		await(page, TrackDetailWidget.class);
		Gpx gpx = Gpx.parseGpx(gpxFile());
		// The stored file keeps both trkseg elements as separate segments.
		assertEquals(2, gpx.getTreks().get(0).getTrekSegments().size());
	}

	@Test
	public void importReadsRoutesAndRefusesWhatIsNotGpx() {
		// A route (rte with rtept) is accepted as well as a track, and its name appears in the
		// import message.
		ImportTrackActivity route = importActivity("<gpx><rte><name>Ridge</name><rtept lat=\"50.1\" lon=\"14.1\"/><rtept lat=\"50.2\" lon=\"14.2\"/></rte></gpx>");
		assertEquals(app.getString(R.string.track_import_message, "Ridge"), ((TextView) route.findViewById(R.id.line2)).getText().toString());

		// Text that is not GPX turns both the message and the import button's label into their
		// error strings.
		ImportTrackActivity screen = importActivity("no track here");
		assertEquals(app.getString(R.string.track_import_error), ((TextView) screen.findViewById(R.id.line2)).getText().toString());
		assertEquals(app.getString(R.string.track_import_mbutton_error), ((TextView) screen.findViewById(R.id.btnImport)).getText().toString());
	}

	@Test
	public void missingHeightsDoNotPullTheProfileDown() throws Exception {
		// the third point's height is missing: its neighbours keep their own heights
		TrackPage page = importAndShow(GPX.replace("<ele>320</ele>", "<ele>-1</ele>"));
		GraphView graph = RecordingTest.row(page, await(page, GpxWidget.class)).findViewById(R.id.graph);
		// The first series' lowest value is 300, the real minimum of 360, 340 and 300; plotting -1
		// would have made it -1.
		assertEquals(300, graph.getSeries().get(0).getLowestValueY(), 1e-9);
	}

	@Test
	public void fileImportedWhenStorageIsAllowedAfterTheDeviceTurned() throws Exception {
		// A real file behind a file URI, unlike the content URIs elsewhere; this path makes the
		// activity ask for a storage permission.
		File gpx = File.createTempFile("track", ".gpx");
		Files.write(gpx.toPath(), GPX.getBytes(StandardCharsets.UTF_8));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gpx), "application/gpx+xml");
		ActivityController<ImportTrackActivity> screen = Robolectric.buildActivity(ImportTrackActivity.class, view).setup();
		ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
		// Recreating before answering imitates a rotation: the answer reaches the new instance,
		// which must still import from the intent it was given.
		screen.recreate();
		// Granted before the callback, so a permission check made inside it sees the grant.
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(app.getString(R.string.track_import_message, "Castle->Lake"), ((TextView) screen.get().findViewById(R.id.line2)).getText().toString());
	}

	@Test
	public void myTracksListsTheTrackAndOpensIt() throws Exception {
		importAndShow();
		MainActivity main = controller.get();
		// Back to the map, then My Tracks; the row click and the map's info window click must
		// together lead to a TrackPage.
		main.findViewById(R.id.buttonBack).performClick();
		main.findViewById(R.id.drawerMyTracks).performClick();
		ListPage tracks = (ListPage) TestApp.toolbar(main).getActivePage();
		click(tracks, await(tracks, TrackWidget.class));
		RecordingTest.clickInfoWindow(main);
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof TrackPage);
	}

	@Test
	public void editRenamesAndRecolours() throws Exception {
		TrackPage page = importAndShow();
		click(page, await(page, EditTrackButtonWidget.class));
		// Robolectric only records started activities, so the edit screen is built from the
		// recorded intent.
		TrackActivity edit = Robolectric.buildActivity(TrackActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.editTripName)).setText("Evening loop");
		edit.findViewById(R.id.color3).performClick();
		// Saving must store the third colour on the track's record, read back through
		// TripColor.fromPage.
		edit.findViewById(R.id.actionbar_action).performClick();

		assertEquals(TripColor.COLOR_3, TripColor.fromPage(DB.loadPage(trackGuid)));
		// the page reloads in the background
		waitFor(() -> page.adapter.getModel().stream().anyMatch(row -> row instanceof CaptionWidget && "Evening loop".equals(((CaptionWidget) row).text)));
	}

	@Test
	public void reverseTurnsTheGpxAndTheName() throws Exception {
		TrackPage page = importAndShow();
		click(page, await(page, RevertTrackButtonWidget.class));

		// The name is split at "->" and joined the other way with spaces: "Castle->Lake" becomes
		// "Lake -> Castle".
		assertEquals("Lake -> Castle", DB.loadPage(trackGuid).getName());
		Gpx gpx = Gpx.parseGpx(gpxFile());
		// The first point is now the old last one: latitude 50.015, height 300.
		assertEquals(50.015, Gpx.loadInitialTrekPoint(gpx).getLatitude(), 1e-9);
		assertEquals(300, Gpx.loadInitialTrekPoint(gpx).getEle(), 1e-9);
	}

	@Test
	public void shareSendsContentUriToValidGpx() throws Exception {
		TrackPage page = importAndShow();
		click(page, await(page, ShareTrackButtonWidget.class));

		// The started intent wraps the real ACTION_SEND in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("eu.zenrelia.fileprovider", uri.getAuthority());
		// Copied to a file because Gpx.parseGpx reads a File; all four points must come through
		// the content URI.
		File copy = File.createTempFile("shared", ".gpx");
		Files.write(copy.toPath(), IOUtils.toByteArray(app.getContentResolver().openInputStream(uri)));
		assertEquals(4, Gpx.getPointsCount(Gpx.parseGpx(copy)));
	}

	@Test
	public void storeWritesTheGpxWhereTheUserChose() throws Exception {
		TrackPage page = importAndShow();
		click(page, await(page, PersistTrackButtonWidget.class));

		ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
		assertEquals("Castle->Lake.gpx", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
		// The test plays the document picker: it registers where the chosen URI writes, then
		// returns RESULT_OK with that URI.
		Uri chosen = Uri.parse("content://org.example.documents/document/1");
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		shadowOf(app.getContentResolver()).registerOutputStream(chosen, stored);
		shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		// Byte-for-byte equal to the imported text, so import stores the file unchanged and
		// storing copies it as is.
		assertEquals(GPX, stored.toString("UTF-8"));
	}

	@Test
	public void deleteRemovesTheTrackAndClosesItsPage() throws Exception {
		TrackPage page = importAndShow();
		// Resolved before deleting, since DB.loadPage returns nothing once the track is gone.
		File gpx = gpxFile();
		click(page, await(page, DeleteTrackButtonWidget.class));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertNull(DB.loadPage(trackGuid));
		assertFalse(gpx.exists());
		assertTrue(TestApp.toolbar(controller.get()).getActivePage() instanceof MapPage);
	}

	/** Another app opens the GPX with the app; its import button shows the track on the map screen */
	private TrackPage importAndShow() throws Exception {
		return importAndShow(GPX);
	}

	private TrackPage importAndShow(String gpx) throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// MainActivity must be running first so that the import's intent can reach it through
		// newIntent.
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		ShadowLooper.idleMainLooper();
		ImportTrackActivity screen = importActivity(gpx);
		screen.findViewById(R.id.btnImport).performClick();
		// Import finishes its screen and starts an intent carrying the new track's "trackGuid"; 0
		// is read if that extra is missing.
		assertTrue(screen.isFinishing());
		Intent show = shadowOf(screen).getNextStartedActivity();
		trackGuid = show.getLongExtra("trackGuid", 0);
		// Robolectric does not deliver the started intent itself, so it is handed to the running
		// activity, which opens the track page.
		controller.newIntent(show);
		ShadowLooper.idleMainLooper();
		return (TrackPage) TestApp.toolbar(controller.get()).getActivePage();
	}

	private File gpxFile() {
		// The DB record holds the file's path, which StorageHelper turns into a File.
		return StorageHelper.getInstance().findFile(DB.loadPage(trackGuid).getGpxPath());
	}

	private ImportTrackActivity importActivity(String content) {
		Uri uri = Uri.parse("content://org.example.files/track.gpx");
		// Each call registers a new stream for the same URI, since a stream can be read only once.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/gpx+xml");
		// Fails if the manifest's intent filter no longer sends a GPX view intent to
		// ImportTrackActivity.
		assertEquals(ImportTrackActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return Robolectric.buildActivity(ImportTrackActivity.class, view).setup().get();
	}
}
