/*
 * Robolectric tests that drive a recording from the map screen: the drawer's recording page starts
 * it, GPS fixes come in through the location manager's shadow, and the tests pause, resume, save
 * or cancel it, or act out a killed process. Intents the app sends to the recording service do not
 * run by themselves. runServices takes each one from the application's shadow and hands it to a
 * single service instance, which it creates when needed and drops once the service stops itself.
 * Before each location, fix moves the main looper's clock on by 10 s, so distance, time and speed
 * come from real steps. RecordingManager keeps its state in statics, so discardRecording stops any
 * recording after each test, and killProcess clears two of those fields by reflection.
 */
package eu.zenrelia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.eternal.widget.dynamics.DynamicWidget;

import eu.zenrelia.dialog.GPSNotEnabledDialog;
import eu.zenrelia.dialog.NoLocationUpdatesDialog;
import eu.zenrelia.dialog.StopRecordingDialog;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.toolbar.MapPage;
import eu.zenrelia.toolbar.RecordingPage;
import eu.zenrelia.toolbar.TrackPage;
import eu.zenrelia.util.RecordingForegroundService2;
import eu.zenrelia.util.RecordingManager;
import eu.zenrelia.widget.CaptionWidget;
import eu.zenrelia.widget.GpxWidget;
import eu.zenrelia.widget.TrackWidget;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static eu.zenrelia.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	/**
	 * The application's shadow holds the granted permissions and the queue of started service
	 * intents that runServices drains.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The one service instance that runServices sends commands to, or null when none runs;
	 * killProcess sets it to null without destroying it, so the next command builds a fresh one.
	 */
	private ServiceController<RecordingForegroundService2> service;
	/**
	 * Start id for each startCommand in a test; it is incremented before use, so the first command
	 * gets 1.
	 */
	private int startId;

	@Before
	public void grantLocation() {
		// Every test gets a fresh application without this permission, so it is granted again
		// before each one.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The recording state is kept in statics, which outlive a test */
	@After
	public void discardRecording() {
		if(RecordingManager.isRecordingInProgress()) {
			RecordingManager.stopRecording(app);
			// Stopping only asks the service to stop; delivering that request here lets the
			// service stop itself before the test ends.
			runServices();
		}
	}

	@Test
	public void recordPauseResumeAndSaveAsTrackThatOpensOnTrackPage() throws Exception {
		MainActivity main = startRecording(TestApp.launch());
		// Two fixes 0.001° of latitude apart are about 111 m apart, which the page rounds to
		// "0.1\nkm".
		fix(50.0, 14.0);
		fix(50.001, 14.0);
		View numbers = main.findViewById(R.id.viewNumbers);
		// UIRefresher brings the numbers about once a second; the time runs by the clock
		waitFor(() -> text(numbers, R.id.txtRecordingDistance).equals("0.1\nkm"));
		waitFor(() -> !text(numbers, R.id.txtRecordingTime).equals("00 : 00 : 00"));

		main.findViewById(R.id.btnPause).performClick();
		// Pause goes through the service, so its command must run before the resume button can
		// show.
		runServices();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnResume).getVisibility());
		// This fix is about 1.1 km north; had it counted while paused, the distance would be far
		// above the 0.2 km checked below.
		fix(50.01, 14.0);
		main.findViewById(R.id.btnResume).performClick();
		runServices();
		// The expected 0.2 km is 111 m before the pause plus 111 m between the two fixes after it;
		// the step across the pause adds nothing.
		fix(50.002, 14.0);
		fix(50.003, 14.0);
		// the fix during the pause does not count
		waitFor(() -> text(numbers, R.id.txtRecordingDistance).equals("0.2\nkm"));

		main.findViewById(R.id.btnSaveRecording).performClick();
		// The save button starts TrackActivity, which is built from the exact intent the map
		// screen started.
		TrackActivity save = Robolectric.buildActivity(TrackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) save.findViewById(R.id.editTripName)).setText("Morning walk");
		save.findViewById(R.id.actionbar_action).performClick();
		// Saving ends the recording through the service; only after its commands run does the map
		// screen show the start button again.
		runServices();
		assertTrue(save.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnStart).getVisibility());

		main.findViewById(R.id.drawerMyTracks).performClick();
		ListPage tracks = (ListPage) TestApp.toolbar(main).getActivePage();
		// Opening the saved track's row selects its pin on the map; the pin's info window then
		// opens the track's own page.
		click(tracks, await(tracks, TrackWidget.class));
		clickInfoWindow(main);
		ListPage track = (ListPage) TestApp.toolbar(main).getActivePage();
		assertTrue(track instanceof TrackPage);
		assertEquals("Morning walk", ((CaptionWidget) await(track, CaptionWidget.class)).text);
		await(track, GpxWidget.class);
	}

	@Test
	public void mapScreenPanelShowsTheNumbersAndOpensRecordingPage() throws Exception {
		MainActivity main = startRecording(TestApp.launch());
		fix(50.0, 14.0);
		// Back leaves the recording page for the map, where the recording panel must take over
		// showing the numbers.
		main.findViewById(R.id.buttonBack).performClick();
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof MapPage);
		// The fixes at 50.001 and 50.002 follow the one at 50.0, about 111 m apart each, so the
		// panel should show 222 m as "0.2\nkm".
		fix(50.001, 14.0);
		fix(50.002, 14.0);

		View panel = main.findViewById(R.id.recordingPanel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// only UIRefresher updates it on a fix
		waitFor(() -> text(panel, R.id.txtRecordingDistance).equals("0.2\nkm"));
		panel.performClick();
		// Tapping the panel leads back to the recording page.
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof RecordingPage);
	}

	@Test
	public void speedOfFixesWithoutTheirOwnComesFromDistanceAndTime() throws Exception {
		MainActivity main = startRecording(TestApp.launch());
		fix(50.0, 14.0);
		// Together with the 10 s that fix waits, the two fixes are 20 s apart: 151 m in 20 s is
		// 7.55 m/s, or 27.18 km/h, shown as "27.2\nkm/h". The locations carry no speed of their
		// own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// 151 m in 20 s
		fix(50.001358, 14.0);
		waitFor(() -> text(main.findViewById(R.id.viewNumbers), R.id.txtRecordingSpeed).equals("27.2\nkm/h"));
	}

	@Test
	public void notificationReopensRecordingPage() throws Exception {
		// The controller is kept so a new intent can be delivered to this same map screen.
		ActivityController<MainActivity> controller = launch();
		MainActivity main = startRecording(controller.get());
		main.findViewById(R.id.buttonBack).performClick();
		// The content intent of the service's last foreground notification is a PendingIntent; its
		// saved intent is what a tap on the notification would deliver.
		Intent tap = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
		controller.newIntent(tap);
		ShadowLooper.idleMainLooper();
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof RecordingPage);
	}

	@Test
	public void poiAddedWhileRecordingShowsOnRecordingPage() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = startRecording(controller.get());
		fix(50.0, 14.0);
		main.findViewById(R.id.btnAddTextPoi).performClick();
		// The text POI button starts the edit screen for a result, and this intent is needed both
		// to build that screen and to return its result.
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		// The map screen is paused and stopped while the edit screen is on top, as Android does,
		// so its reload on coming back is what gets tested.
		controller.pause().stop();
		PoiEditActivity poi = Robolectric.buildActivity(PoiEditActivity.class, edit).setup().get();
		((EditText) poi.findViewById(R.id.editName)).setText("Spring");
		poi.findViewById(R.id.actionbar_action).performClick();
		runServices();
		controller.restart();
		// The edit screen's result reaches the map screen between restart and resume, in the same
		// order Android uses.
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(poi).getResultIntent());
		controller.resume();

		// the page reloads the recording with its POI when the map screen comes back
		waitFor(() -> main.getMap().getMapboxMap().getMarkers().stream()
				.anyMatch(marker -> "Spring".equals(main.getMap().getMarkerManager().findPinByMarker(marker).getName())));
	}

	@Test
	public void gpsOffAndTooFewFixesShowTheirDialogs() throws Exception {
		MainActivity main = TestApp.launch();
		main.findViewById(R.id.drawerRecording).performClick();
		// With location off, start must show its dialog and must not begin a recording.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		main.findViewById(R.id.btnStart).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("GPSNotEnabledDialog") instanceof GPSNotEnabledDialog);
		assertFalse(RecordingManager.isRecordingInProgress());

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
		main.findViewById(R.id.btnStart).performClick();
		runServices();
		// A single fix is too few to save, so save shows its dialog and the recording goes on.
		fix(50.0, 14.0);
		main.findViewById(R.id.btnSaveRecording).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("NoLocationUpdatesDialog") instanceof NoLocationUpdatesDialog);
		assertTrue(RecordingManager.isRecordingInProgress());
	}

	@Test
	public void cancelAsksThenDiscardsTheRecording() throws Exception {
		MainActivity main = startRecording(TestApp.launch());
		fix(50.0, 14.0);
		main.findViewById(R.id.btnCancelRecording).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("StopRecordingDialog") instanceof StopRecordingDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		runServices();

		assertFalse(RecordingManager.isRecordingInProgress());
		// Cancelling must also delete the recording's file, so nothing is left to reload.
		assertFalse(app.getFileStreamPath(RecordingManager.RECORDING_FILE_NAME).exists());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnStart).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.recordingPanel).getVisibility());
	}

	@Test
	public void serviceRestartedAfterTheProcessDiedKeepsThePoints() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		// startRecording is not used here, because runServices would use up the start intent;
		// peekNextStartedService reads it and leaves it queued.
		main.findViewById(R.id.drawerRecording).performClick();
		main.findViewById(R.id.btnStart).performClick();
		Intent start = shadowOf(app).peekNextStartedService();
		runServices();
		fix(50.0, 14.0);
		fix(50.001, 14.0);

		// the system restarts the service of the killed process with the start intent it redelivers
		killProcess(controller);
		service = Robolectric.buildService(RecordingForegroundService2.class, start).create();
		// START_FLAG_REDELIVERY marks the intent as delivered again. killProcess nulled the
		// statics, so the count of 2 can only come from the two fixes kept apart from them.
		service.withIntent(start).startCommand(Service.START_FLAG_REDELIVERY, ++startId);
		assertEquals(2, RecordingManager.getLocationUpdateCounts());
	}

	@Test
	public void saveAfterTheProcessDiedStopsTheRecording() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = startRecording(controller.get());
		fix(50.0, 14.0);
		fix(50.001, 14.0);
		main.findViewById(R.id.btnSaveRecording).performClick();
		// The save screen's intent is kept so that screen can be rebuilt on its own after the
		// process is gone.
		Intent save = shadowOf(main).getNextStartedActivity();

		// Android brings back only the save screen, whose button is the first to call RecordingManager
		killProcess(controller);
		TrackActivity track = Robolectric.buildActivity(TrackActivity.class, save).setup().get();
		track.findViewById(R.id.actionbar_action).performClick();
		runServices();
		assertTrue(track.isFinishing());
		assertFalse(RecordingManager.isRecordingInProgress());
	}

	/** What a killed process loses: the map screen, the service's instance and the recording RecordingManager keeps in statics */
	private void killProcess(ActivityController<MainActivity> controller) throws ReflectiveOperationException {
		// The service is not destroyed, since a killed process runs no onDestroy; only the field
		// that refers to it is cleared.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		service = null;
		for(String name : new String[] {"recordingInProgress", "recordedTrack"}) {
			// These fields are looked up by name, so renaming them in RecordingManager makes this
			// throw NoSuchFieldException; set with a null target works because they are static.
			java.lang.reflect.Field field = RecordingManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** TestApp.launch, keeping the controller that drives the map screen's life */
	private ActivityController<MainActivity> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs the activity through create, start and resume; the idle afterwards lets
		// whatever it posted run.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** From the drawer's recording entry, the start button */
	private MainActivity startRecording(MainActivity main) throws Exception {
		// The drawer entry must open the recording page, where the start button lives.
		main.findViewById(R.id.drawerRecording).performClick();
		assertTrue(TestApp.toolbar(main).getActivePage() instanceof RecordingPage);
		main.findViewById(R.id.btnStart).performClick();
		// Start only sends the service a command; once that command runs, the recording counts as
		// in progress.
		runServices();
		assertTrue(RecordingManager.isRecordingInProgress());
		return main;
	}

	/** Runs what the app asked of the recording service, as Android would, in one instance */
	private void runServices() {
		// getNextStartedService removes each intent it returns, so the loop ends when the app has
		// asked nothing more, including intents sent by commands run inside it.
		for(Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if(service == null) {
				service = Robolectric.buildService(RecordingForegroundService2.class, intent).create();
			}
			// Flags 0 mark an ordinary start, not a redelivery or a retry.
			service.withIntent(intent).startCommand(0, ++startId);
			// A service that stopped itself is destroyed and forgotten, so the next intent creates
			// a new instance, as Android would.
			if(shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** A GPS fix 10 s after the last one, as the device's provider gives it */
	private void fix(double lat, double lon) {
		// Moving the looper's clock on first runs any UI refresh that is due and spaces the fixes
		// 10 s apart in elapsed realtime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Altitude rises 10 m for each 0.001° of latitude: 50.001 gives 310 m.
		location.setAltitude(300 + (lat - 50) * 10000);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		// The timestamp comes from SystemClock, which idleFor moved on, so the gap between fixes
		// is the 10 s above.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** The window of the selected pin, which the map shows as its last child */
	static void clickInfoWindow(MainActivity main) {
		ViewGroup mapView = main.findViewById(R.id.mapView);
		// This depends on the map view adding the info window as its last child.
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The first row of the page's list that is a widget of the given class, once the list is loaded */
	static DynamicWidget<?> await(ListPage page, Class<?> type) throws InterruptedException {
		// The list loads asynchronously, so waitFor polls the adapter's model until a widget of
		// that class shows up.
		waitFor(() -> page.adapter.getModel().stream().anyMatch(type::isInstance));
		return page.adapter.getModel().stream().filter(type::isInstance).findFirst().get();
	}

	/** Clicks a row as the user does: a button widget's button or a row's item */
	static void click(ListPage page, DynamicWidget<?> widget) {
		View row = row(page, widget);
		// Rows of button widgets have btnButton; any other row is clicked on its itemWrapper.
		View target = row.findViewById(R.id.btnButton);
		(target != null ? target : row.findViewById(R.id.itemWrapper)).performClick();
		ShadowLooper.idleMainLooper();
	}

	static View row(ListPage page, DynamicWidget<?> widget) {
		// A fresh row view is built for the widget's position, with no recycled view and no
		// parent; a widget not in the model gives index -1.
		return page.adapter.getView(page.adapter.getModel().indexOf(widget), null, null);
	}

	private static String text(View parent, int id) {
		// Reads the text of a TextView found by id under the given view; the numbers shown use
		// "\n" between value and unit.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

}
