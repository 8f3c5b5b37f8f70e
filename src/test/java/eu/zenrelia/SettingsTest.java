/*
 * Robolectric tests launch the app through TestApp, open settings, tap a preference by its key,
 * and check what follows: preferences, the map screen, started intents, scheduled alarms or
 * dialogs. Tests that need network content start the local replacement servers with
 * TestApp.servers. A storage move ends in a scheduled restart that calls System.exit, so
 * moveStorage installs a SecurityManager for a while that turns that exit into an exception, then
 * reads the restart from the AlarmManager's shadow. ShadowCard, turned on only for the test that
 * moves data to a card and back, supplies a mounted second external files folder.
 */
package eu.zenrelia;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.MapType;
import eu.zenrelia.toolbar.GuidesPage;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.MigrationService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.taltevik.StorageHelper;

import replacementserver.ReplacementServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen's own preferences, moving the data to a card and back, the intro's import of old tracks,
 * the pushed update notice, the error dialogs, the test screen and the scale bar on a dense screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void mapTypeRestylesTheMapScreen() throws Exception {
		// raster maps are offered with Czech or Slovak content
		ZenreLia.App.getPreferences().setLanguages(Arrays.asList(Language.EN, Language.CS));
		MainActivity main = TestApp.launch();
		TestApp.preference(TestApp.settings(main).get(), R.string.settings_key_map_type, true);
		// Item 1 of the map type list must be the SHOCART type; the map screen's style URL shows
		// it was restyled at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(MapType.SHOCART.getStyleUrl(), main.getMap().getStyleUrl());
	}

	@Test
	public void scaleBarShowsAndFollowsTheCamera() throws Exception {
		MainActivity main = TestApp.launch();
		View scaleBar = main.findViewById(R.id.scaleBar);
		// The scale bar stays hidden until its preference is switched on.
		assertEquals(View.GONE, scaleBar.getVisibility());
		TestApp.preference(TestApp.settings(main).get(), R.string.settings_key_show_scale, true);
		assertEquals(View.VISIBLE, scaleBar.getVisibility());
		List<String> labels = TestApp.texts(scaleBar);
		// Moving the camera to zoom 12 must change at least one label of the bar.
		main.getMap().moveCameraTo(null, 12d, false);
		ShadowLooper.idleMainLooper();
		assertFalse(labels.equals(TestApp.texts(scaleBar)));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void scaleBarKeepsItsWidthOnADenseScreen() throws Exception {
		MainActivity main = TestApp.launch();
		// The xxhdpi qualifier gives density 3.0, so the threshold below is 480 px.
		TestApp.preference(TestApp.settings(main).get(), R.string.settings_key_show_scale, true);
		// the bar spans at least two thirds of its 320 dp less the margins
		assertTrue(main.findViewById(R.id.scaleBar).getLayoutParams().width > 160 * main.getResources().getDisplayMetrics().density);
	}

	@Test
	public void languageDraggedAboveTheHeaderIsUsed() throws Exception {
		SettingsActivity settings = TestApp.settings(TestApp.launch()).get();
		Preference languages = TestApp.preference(settings, R.string.settings_key_languages, true);
		assertEquals("English", languages.getSummary());
		// rows: English, the "not used" header, Czech, ...
		ViewGroup list = ShadowAlertDialog.getLatestDialog().findViewById(R.id.widgetList);
		View czech = list.getChildAt(2);
		// Touching 1 px inside the drag handle of the Czech row starts a drag there rather than a
		// tap on the row.
		float x = czech.findViewById(R.id.dragViewHandler).getLeft() + 1, y = czech.getTop() + 1;
		// Down, move and up are sent 0, 10 and 20 ms apart, ending at y = 1, the top of the list,
		// above the header that splits used from unused languages.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 1, 0));
		ShadowLooper.idleMainLooper();
		// The order and the summary both show Czech added after English.
		assertEquals(Arrays.asList(Language.EN, Language.CS), ZenreLia.App.getPreferences().getLanguages());
		assertEquals("English, Czech", languages.getSummary());
	}

	@Test
	public void accountShownAfterRegisteringWhileSettingsWereStopped() throws Exception {
		TestApp.servers();
		ActivityController<SettingsActivity> controller = TestApp.settings(TestApp.launch());
		SettingsActivity settings = controller.get();
		TestApp.preference(settings, R.string.settings_key_register, true);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// The settings screen is stopped while registration is on top, so its account rows must be
		// refreshed when it comes back.
		controller.pause().stop();
		((EditText) register.findViewById(R.id.editFirstName)).setText("Ann");
		((EditText) register.findViewById(R.id.editSurname)).setText("Walker");
		((EditText) register.findViewById(R.id.editEmail)).setText("ann@example.org");
		((EditText) register.findViewById(R.id.editPass)).setText("secret1");
		register.findViewById(R.id.btnRegister).performClick();
		// Registration talks to the replacement server off the main thread, so the test waits for
		// the login.
		TestApp.waitFor(() -> AccountManager.isLogin());
		controller.restart().resume();
		// The logout preference exists only while logged in.
		assertNotNull(TestApp.preference(settings, R.string.settings_key_logout, false));
		// logging out leaves no login to the other tests
		TestApp.preference(settings, R.string.settings_key_logout, true);
	}

	@Test
	public void storageOffersNoCardAndMovingBackRestartsTheApp() throws Exception {
		// the data was moved to a card that is gone
		ZenreLia.App.getPreferences().setPreferredExternalStorage(true);
		MainActivity main = TestApp.launch();
		Intent restart = moveStorage(main, 0, 1);
		assertFalse(ZenreLia.App.getPreferences().isPreferredExternalStorage());
		// The restart scheduled by the move opens the map screen again.
		assertEquals(new ComponentName(main, MainActivity.class), restart.getComponent());
	}

	@Test
	@Config(shadows = ShadowCard.class)
	public void dataMovesToTheCardAndBack() throws Exception {
		TestApp.servers();
		MainActivity main = TestApp.launch();
		// A downloaded guide gives the move real files to carry: the track of page 1003 and the
		// offline map database.
		GuidesTest.download(main);
		String gpx = GuidesTest.rwPage(1003L).getGpxPath();
		File card = main.getExternalFilesDirs(null)[1];
		for (File root : new File[] { card, main.getFilesDir() }) {
			// Item 1 is the card and item 0 the device; with ShadowCard the list always has two
			// items.
			assertNotNull(moveStorage(main, root == card ? 1 : 0, 2));
			assertEquals(root == card, ZenreLia.App.getPreferences().isPreferredExternalStorage());
			// the guide's track and the offline maps are found in the new place
			assertTrue(StorageHelper.getInstance().findFile(gpx).getPath().startsWith(root.getPath()));
			assertTrue(AppUtil.getOfflineDBFile().getPath().startsWith(root.getPath()));
			// Opening the moved offline database read-only shows it is still a readable SQLite
			// file in its new place.
			SQLiteDatabase.openDatabase(AppUtil.getOfflineDBFile().getPath(), null, SQLiteDatabase.OPEN_READONLY).close();
		}
	}

	/** A device with a card mounted, its app folder beside that of the device's external storage */
	@Implements(className = "android.app.ContextImpl")
	public static class ShadowCard extends ShadowContextImpl {
		@Implementation
		@Override
		protected File[] getExternalFilesDirs(String type) {
			// The card folder sits beside the device's external files folder, with
			// "external-files" in its path replaced by "card".
			File card = new File(getExternalFilesDir(type).getPath().replace("external-files", "card"));
			card.mkdirs();
			// Marked as mounted so the app sees the card as usable.
			ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
			// The device folder comes first and the card second, which is why the card is item 1
			// in the storage list.
			return new File[] { getExternalFilesDir(type), card };
		}
	}

	/** Chooses the item of the storage list of that many items and confirms; returns the restart the app scheduled. */
	private static Intent moveStorage(MainActivity main, int item, int items) throws Exception {
		SettingsActivity settings = TestApp.settings(main).get();
		TestApp.preference(settings, R.string.settings_key_preffered_storage, true);
		// The storage choice shows as a list dialog whose item count is checked before choosing.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(items, list.getListView().getCount());
		shadowOf(list).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
		SecurityManager security = System.getSecurityManager();
		// the restart ends the process with System.exit, which would end the test run
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Makes System.exit throw on whichever thread calls it, so the restart goes no
				// further than scheduling its alarm.
				throw new SecurityException();
			}
		});
		try {
			TestApp.yes();
			// Confirming the move starts the work that schedules the restart, so the test waits
			// for the alarm to show up.
			TestApp.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		} finally {
			System.setSecurityManager(security);
		}
		// getNextScheduledAlarm removes the alarm; its PendingIntent's saved intent is the
		// restart.
		return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
	}

	@Test
	public void helpPageLoadsFromTheContentServer() throws Exception {
		TestApp.servers();
		SettingsActivity settings = TestApp.settings(TestApp.launch()).get();
		TestApp.preference(settings, R.string.settings_key_help, true);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.fragment)).getChildAt(0)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8082/content/help/en.html", url);
		// A real GET on the loaded URL must reach the replacement content server and return 200.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void contactUsWritesAnEmailEndingWithTheVersion() throws Exception {
		SettingsActivity settings = TestApp.settings(TestApp.launch()).get();
		// The version in the preference's summary must also close the contact email's text, after
		// ": ".
		assertEquals("2.4.6", TestApp.preference(settings, R.string.settings_key_app_version, false).getSummary());
		TestApp.preference(settings, R.string.settings_key_contact_us, true);
		Intent email = shadowOf(settings).getNextStartedActivity();
		assertEquals("mailto:" + settings.getString(R.string.settings_contact_us_recipient), email.getDataString());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(": 2.4.6"));
	}

	@Test
	public void recommendRateAndLegendOpenTheirScreens() throws Exception {
		SettingsActivity settings = TestApp.settings(TestApp.launch()).get();
		TestApp.preference(settings, R.string.settings_key_recommend, true);
		// Item 0 of the recommend dialog is the SMS choice, whose text is sent in the "sms_body"
		// extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sms = shadowOf(settings).getNextStartedActivity();
		assertEquals(settings.getString(R.string.recommendation_sms_text), sms.getStringExtra("sms_body"));
		TestApp.preference(settings, R.string.settings_key_evaluate, true);
		// Rating opens the store's details page for the app's package.
		assertEquals("market://details?id=eu.zenrelia", shadowOf(settings).getNextStartedActivity().getDataString());
		TestApp.preference(settings, R.string.settings_key_legend, true);
		assertEquals(LegendActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void introImportsTheTracksOfTheOldDatabase() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Builds a database of the old app, with just the tables and columns the import reads,
		// before the first launch.
		File oldDb = app.getDatabasePath("ZenreLiaApplication.db");
		oldDb.getParentFile().mkdirs();
		new File(app.getFilesDir(), "Caches").mkdirs();
		try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldDb, null)) {
			old.execSQL("CREATE TABLE Product (guid INTEGER, status INTEGER, phase INTEGER)");
			old.execSQL("CREATE TABLE PAGE (NAME TEXT, DISTANCE INTEGER, GPX_PATH TEXT, PAGE_PRODUCT INTEGER)");
			old.execSQL("INSERT INTO Product VALUES (5, 2, 100)");
			// the five tracks of a downloaded guide
			for (int i = 1; i <= 5; i++) {
				// Each page row names its GPX file, written under files/Caches, and links to
				// product 5.
				Files.write(new File(app.getFilesDir(), "Caches/ridge" + i + ".gpx").toPath(), ("<gpx><trk><trkseg><trkpt lat=\"48.1\" lon=\"11.5\"/>"
						+ "<trkpt lat=\"48.2\" lon=\"11.6\"/></trkseg></trk></gpx>").getBytes("UTF-8"));
				old.execSQL("INSERT INTO PAGE VALUES ('Old ridge walk " + i + "', 7000, 'ridge" + i + ".gpx', 5)");
			}
		}
		MainActivity main = TestApp.launch();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewPager pager = intro.findViewById(R.id.view_pager);
		// The intro has four pages; jumping to the last one puts its launch button on screen.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		// ViewPager keeps only the pages near the current one as children, so the visible launch
		// button is looked for among them.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View launch = pager.getChildAt(i).findViewById(R.id.btnLaunchProcess);
			if (launch.getVisibility() == View.VISIBLE) {
				launch.performClick();
			}
		}
		assertTrue(intro.isFinishing());
		// Finishing the intro starts MigrationService, which is run here by hand with start id 1.
		Robolectric.buildService(MigrationService.class, shadowOf(main.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// The import deletes the old database when it is done, so its absence means the import has
		// finished.
		TestApp.waitFor(() -> !oldDb.exists());
		// All five old pages must show up as rows in My Tracks.
		assertEquals(5, TestApp.texts(TestApp.page(main, R.id.drawerMyTracks)).stream().filter(text -> text.startsWith("Old ridge walk")).count());
	}

	@Test
	public void pushedUpdateNoticeShowsOnStart() throws Exception {
		OSNotification push = new OSNotification();
		push.payload = new OSNotificationPayload();
		push.payload.title = "New version";
		push.payload.body = "Version 2.5 is out.";
		push.payload.additionalData = new JSONObject().put("zobrazAktualizaci", "1").put("androidBuildNumber", 250);
		// OneSignal's received handler is read from a private static field, so the notice goes
		// through the app's own handler.
		java.lang.reflect.Field handler = OneSignal.class.getDeclaredField("notificationReceivedHandler");
		handler.setAccessible(true);
		((OneSignal.NotificationReceivedHandler) handler.get(null)).notificationReceived(push);
		TestApp.launch();
		// On the next launch the notice shows as a dialog with the pushed title, the body and an
		// OK button.
		assertEquals(Arrays.asList("New version", "Version 2.5 is out.", "OK"), TestApp.dialogTexts());
	}

	@Test
	public void serverWantingANewerAppOffersTheUpdate() throws Exception {
		MainActivity main = TestApp.launch();
		TestApp.servers();
		// The regular content server is stopped so its port is free for the server below.
		ReplacementServers.stop(ReplacementServers.CONTENT);
		// a content server that asks for a newer app (426 Upgrade Required)
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ReplacementServers.CONTENT), 0);
		server.createContext("/", exchange -> {
			// 426 is Upgrade Required; -1 means the response has no body.
			exchange.sendResponseHeaders(426, -1);
			exchange.close();
		});
		server.start();
		try {
			GuidesTest.caption(GuidesTest.openGuide(main, (GuidesPage) TestApp.page(main, R.id.drawerGuides), 0)).performClick();
			TestApp.runService();
			// Opening guide 0 and tapping its caption starts a download, which runs in the service
			// and meets the 426.
			TestApp.waitFor(() -> TestApp.dialogTexts().contains(main.getString(R.string.error_importer_new_version_required)));
		} finally {
			server.stop(0);
			// The normal servers are started again even if the wait fails, so later tests find
			// them.
			TestApp.servers();
		}
		// Agreeing to the dialog opens the store page for the app.
		TestApp.yes();
		assertEquals("market://details?id=eu.zenrelia", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void testScreenIsDeclaredAndLoadsItsImage() throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), TestActivity.class.getName());
		// The test screen must be declared in the manifest, or resolveActivity returns null.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		test.findViewById(R.id.btn).performClick();
		ImageView image = test.findViewById(R.id.img);
		// the image's host is not known here: the request fails, is retried later and ends with the error picture
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// The drawable must be the one created from the error placeholder resource.
		assertEquals(R.drawable.placeholder_error, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
