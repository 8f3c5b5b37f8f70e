/*
 * Drives registration, login, logout and track sync through the real settings, register, import
 * and track screens under Robolectric, while a replacement account server on a local port keeps
 * its users and trips in a JSON file in a temporary folder. Each test starts from a fresh server
 * file and a logged-out state set up in startServers, and the server is stopped again after it.
 * Helpers open screens, fill forms and tap preferences. dialogAfter turns the app's asynchronous
 * replies into assertions by waiting until a new alert dialog replaces the one seen before the
 * action. Tests that check server state parse the same file the server writes.
 */
package eu.zenrelia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.zenrelia.entity.Page;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.util.DB;
import eu.zenrelia.widget.DeleteTrackButtonWidget;
import eu.zenrelia.widget.EditTrackButtonWidget;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.taltevik.StorageHelper;

import replacementserver.ReplacementServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts and track sync from the settings screen, against the replacement account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so every test gets an
	 * empty accounts file and its own GPX file.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The account server's store; serverTrips and the restart in the sync test read and rewrite it
	 * directly.
	 */
	private File accounts;

	@Before
	public void startServers() throws Exception {
		// The file is created empty here and handed to the server, which keeps registered users
		// and uploaded trips in it.
		accounts = temp.newFile("accounts.json");
		ReplacementServers.start(accounts);
		// the login is kept in static state that outlives one test's application
		if (AccountManager.isLogin()) {
			AccountManager.logout();
		}
	}

	/**
	 * Stops the account server started in startServers, so the next test starts one on its own
	 * fresh file.
	 */
	@After
	public void stopServers() {
		ReplacementServers.stop(ReplacementServers.ACCOUNTS);
	}

	@Test
	public void registerNeedsEmailThenLogsTheNewUserIn() throws Exception {
		SettingsActivity settings = openSettings();
		RegisterActivity register = openRegister(settings);
		// An empty email must block registration: the field shows its own error and a toast says
		// the form is not filled.
		fill(register, "", "secret1");
		assertEquals(register.getString(R.string.register_error_email_empty),
				((EditText) register.findViewById(R.id.editEmail)).getError().toString());
		assertEquals(register.getString(R.string.register_error_not_filled), ShadowToast.getTextOfLatestToast());

		fill(register, "ann@example.org", "secret1");
		// Registration answers asynchronously, so waitFor polls until the login state flips; by
		// then the register screen is finishing and a success dialog has been shown.
		TestApp.waitFor(() -> AccountManager.isLogin());
		assertTrue(register.isFinishing());
		assertEquals(settings.getString(R.string.register_success_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The login header preference's view is built without a parent so its text can be read;
		// once logged in it shows the registered email.
		TextView header = TestApp.preference(settings, R.string.settings_key_login_header, false).getView(null, null).findViewById(R.id.txtLogin);
		assertEquals("ann@example.org", header.getText().toString());
	}

	@Test
	public void logoutThenLoginRefusesWrongPasswordAndTakesTheRightOne() throws Exception {
		SettingsActivity settings = registered();
		// Taps logout; the false lookups below return null once a preference is gone, which is how
		// the test sees the logout entry replaced by the login one.
		TestApp.preference(settings, R.string.settings_key_logout, true);
		assertNull(TestApp.preference(settings, R.string.settings_key_logout, false));
		assertNotNull(TestApp.preference(settings, R.string.settings_key_login, false));

		// The login dialog that login returns serves as the before of dialogAfter, so the wait
		// ends only on the reply dialog that follows it.
		assertEquals(settings.getString(R.string.login_fail_invalid_credentials), dialogAfter(login(settings, "ann@example.org", "wrong1")).getTitle());
		assertFalse(AccountManager.isLogin());

		login(settings, "ann@example.org", "secret1");
		TestApp.waitFor(() -> AccountManager.isLogin());
		assertNotNull(TestApp.preference(settings, R.string.settings_key_logout, false));
		assertEquals("ann@example.org", AccountManager.getUserEmail());
	}

	@Test
	public void registeringATakenEmailSaysItExists() throws Exception {
		SettingsActivity settings = registered();
		TestApp.preference(settings, R.string.settings_key_logout, true);
		// Captured before the second registration, so the earlier success dialog from registered
		// does not count as the answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		fill(openRegister(settings), "ann@example.org", "secret2");
		assertEquals(settings.getString(R.string.register_error_email_exists), dialogAfter(before).getMessage());
	}

	@Test
	public void loginWithTheServerDownSaysItNeedsAConnection() throws Exception {
		SettingsActivity settings = openSettings();
		ReplacementServers.stop(ReplacementServers.ACCOUNTS);
		// With nothing listening on the port, the login fails with the no-connection message,
		// which, like the sync message, ends in one space.
		assertEquals(settings.getString(R.string.login_fail_no_internet_message) + " ", dialogAfter(login(settings, "ann@example.org", "secret1")).getMessage());
	}

	@Test
	public void syncUploadsPushesEditsRestoresAndDropsTracks() throws Exception {
		SettingsActivity settings = registered();
		Intent showTrack = importTrack();
		// The import screen's intent carries the new track's local id; getLongExtra yields 0 if
		// the extra is missing.
		long guid = showTrack.getLongExtra("trackGuid", 0);
		sync(settings);
		// After the first sync the local page holds, as a string, the id the server gave the
		// upload; the server file then has just this one trip, so it is compared with the first
		// entry.
		String serverId = DB.loadPage(guid).getServerId();
		assertEquals(String.valueOf(serverTrips().get(0).getAsJsonObject().get("id").getAsLong()), serverId);

		// Opens the track's page and taps its edit button; the edit screen is built from the
		// activity that tap starts.
		MainActivity main = tapOnTrackPage(showTrack, EditTrackButtonWidget.class);
		TrackActivity edit = Robolectric.buildActivity(TrackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.editTripName)).setText("Ridge Loop East");
		// The action bar button saves the new name locally; the next sync has to push it into the
		// trip's tourdata on the server.
		edit.findViewById(R.id.actionbar_action).performClick();
		sync(settings);
		assertEquals("Ridge Loop East", serverTrips().get(0).getAsJsonObject().getAsJsonObject("tourdata").get("name").getAsString());

		// Deleting only the local copy leaves the server trip, so the following sync must bring it
		// back under the same server id, with the edited name and its GPX file.
		deleteOnTrackPage(showTrack, R.string.track_delete_local);
		assertNull(DB.loadPage(guid));

		sync(settings);
		Page back = DB.loadMyPageByServerId(Long.parseLong(serverId));
		assertEquals("Ridge Loop East", back.getName());
		assertNotNull(StorageHelper.getInstance().findFile(back.getGpxPath()));

		// another device deletes it on the server, which restarts from its file meanwhile
		ReplacementServers.stop(ReplacementServers.ACCOUNTS);
		// Only the trips array is replaced; the rest of the store, including the registered
		// account, stays, so the next sync finds no trips and must remove the restored local
		// track.
		JsonObject store = JsonParser.parseString(Files.readString(accounts.toPath())).getAsJsonObject();
		store.add("trips", new JsonArray());
		Files.writeString(accounts.toPath(), store.toString());
		ReplacementServers.start(accounts);
		sync(settings);
		assertNull(DB.loadMyPageByServerId(Long.parseLong(serverId)));
	}

	@Test
	public void trackDeletedEverywhereLeavesTheServer() throws Exception {
		SettingsActivity settings = registered();
		Intent showTrack = importTrack();
		long guid = showTrack.getLongExtra("trackGuid", 0);
		sync(settings);
		deleteOnTrackPage(showTrack, R.string.track_delete_server);
		// Deleting everywhere has the server drop the trip; the test waits until the server file
		// lists no trips and then checks the local page is gone too.
		TestApp.waitFor(() -> serverTrips().size() == 0);
		assertNull(DB.loadPage(guid));
	}

	@Test
	public void syncTappedWhileOneRunsRunsNextAndReportsItsOwnOutcome() throws Exception {
		SettingsActivity settings = registered();
		ReplacementServers.stop(ReplacementServers.ACCOUNTS);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// a server that takes the request and never answers keeps the first sync running while it is tapped again
		try (ServerSocket silent = new ServerSocket(ReplacementServers.ACCOUNTS, 10, InetAddress.getByName("127.0.0.1"))) {
			// If the app never connects, accept gives up after 20 seconds with an exception
			// instead of blocking the test forever.
			silent.setSoTimeout(20000);
			// Two taps in a row: the second arrives while the first sync is still waiting on the
			// silent socket.
			TestApp.preference(settings, R.string.settings_key_track_sync, true);
			TestApp.preference(settings, R.string.settings_key_track_sync, true);
			// Accepting the first connection and closing it at once fails the first sync, which
			// shows a dialog.
			silent.accept().close();
			TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		}
		// the waiting sync starts once the first has failed; closing the server fails it, and that is shown too
		dialogAfter(ShadowAlertDialog.getLatestAlertDialog());
		// The test ends once the sync preference's summary is back at its idle text.
		TestApp.waitFor(() -> settings.getString(R.string.settings_track_sync_summary_idle).equals(TestApp.preference(settings, R.string.settings_key_track_sync, false).getSummary().toString()));
	}

	// ---------------------------------------------------------------------------------------------

	private static SettingsActivity openSettings() {
		// TestApp.launch starts the main screen and settings opens the settings screen from it;
		// this returns the built activity.
		return TestApp.settings(TestApp.launch()).get();
	}

	private static RegisterActivity openRegister(SettingsActivity settings) {
		TestApp.preference(settings, R.string.settings_key_register, true);
		// Tapping register starts an activity, so the test builds RegisterActivity from the intent
		// the settings screen recorded.
		return Robolectric.buildActivity(RegisterActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/**
	 * The name fields are filled the same way on every call, so only email and password vary.
	 */
	private static void fill(RegisterActivity register, String email, String pass) {
		((EditText) register.findViewById(R.id.editFirstName)).setText("Ann");
		((EditText) register.findViewById(R.id.editSurname)).setText("Walker");
		((EditText) register.findViewById(R.id.editEmail)).setText(email);
		((EditText) register.findViewById(R.id.editPass)).setText(pass);
		register.findViewById(R.id.btnRegister).performClick();
		// Runs what the click posted to the main looper, so field errors and toasts are in place
		// before the caller asserts on them.
		ShadowLooper.idleMainLooper();
	}

	/** The settings screen after ann@example.org has registered there and so logged in. */
	private static SettingsActivity registered() throws InterruptedException {
		SettingsActivity settings = openSettings();
		fill(openRegister(settings), "ann@example.org", "secret1");
		TestApp.waitFor(() -> AccountManager.isLogin());
		return settings;
	}

	/** Fills and confirms the login dialog; returns it. */
	private static AlertDialog login(SettingsActivity settings, String email, String pass) {
		TestApp.preference(settings, R.string.settings_key_login, true);
		// Tapping the login preference shows the login dialog, which is then the latest alert
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.editPass)).setText(pass);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	/** Taps "sync tracks" and waits for the dialog that says the tracks are synced. */
	private static void sync(SettingsActivity settings) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		TestApp.preference(settings, R.string.settings_key_track_sync, true);
		// The success text is followed by one space in the dialog message, so the expected text
		// appends it.
		assertEquals(settings.getString(R.string.sync_success) + " ", dialogAfter(before).getMessage());
	}

	/** Waits for a dialog after before and returns it. */
	private static ShadowAlertDialog dialogAfter(AlertDialog before) throws InterruptedException {
		// Compares by identity, so a new dialog with the same text as before still ends the wait;
		// callers must capture before ahead of the action that shows the dialog.
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Opens a GPX file with the app, as a file manager would; returns what the import screen's button starts. */
	private Intent importTrack() throws Exception {
		File gpx = temp.newFile("ridge.gpx");
		// A minimal track: one segment of two timed points with elevation, named Ridge Loop; the
		// sync test renames it later.
		Files.writeString(gpx.toPath(), "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><name>Ridge Loop</name><trkseg>"
				+ "<trkpt lat=\"49.190\" lon=\"16.600\"><ele>200</ele><time>2024-05-01T10:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"49.195\" lon=\"16.605\"><ele>230</ele><time>2024-05-01T10:10:00Z</time></trkpt></trkseg></trk></gpx>");
		// The import reads the file from storage, so the read permission is granted first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gpx), "application/gpx+xml");
		ImportTrackActivity importer = Robolectric.buildActivity(ImportTrackActivity.class, view).setup().get();
		importer.findViewById(R.id.btnImport).performClick();
		// The intent that shows the imported track; its trackGuid extra is the new page's local
		// id.
		return shadowOf(importer).getNextStartedActivity();
	}

	/** Opens the track's page and taps its button of the given kind; returns the map screen. */
	private static MainActivity tapOnTrackPage(Intent showTrack, Class<?> button) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, showTrack).setup().get();
		// Lets the main screen finish the work it posted, so the track's list page is active
		// before it is read.
		ShadowLooper.idleMainLooper();
		ListPage page = (ListPage) TestApp.toolbar(main).getActivePage();
		// Waits for a widget of the given class to appear on the page, then clicks it.
		RecordingTest.click(page, RecordingTest.await(page, button));
		return main;
	}

	/** Opens the track's page and answers its delete dialog with the button titled buttonRes. */
	private static void deleteOnTrackPage(Intent showTrack, int buttonRes) throws Exception {
		MainActivity main = tapOnTrackPage(showTrack, DeleteTrackButtonWidget.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String title = main.getString(buttonRes);
		// Picks whichever of the two dialog buttons carries the wanted title; if neither does,
		// nothing is clicked.
		for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			if (title.contentEquals(dialog.getButton(which).getText())) {
				dialog.getButton(which).performClick();
			}
		}
		// Runs the deletion work the click posted before the caller checks the database.
		ShadowLooper.idleMainLooper();
	}

	/** The trips the account server keeps in its file */
	private JsonArray serverTrips() {
		try {
			JsonObject store = JsonParser.parseString(Files.readString(accounts.toPath())).getAsJsonObject();
			return store.getAsJsonArray("trips");
		} catch (java.io.IOException e) {
			// A read failure becomes an AssertionError, so callers, including waitFor conditions,
			// need not handle IOException.
			throw new AssertionError(e);
		}
	}
}
