/*
 * Helpers for the Robolectric tests that start the app from its launcher intent and drive it
 * through clicks. A click posts work to the main looper, so the helpers idle it afterwards before
 * anything is read back. waitFor polls a condition while background work finishes. The texts
 * helpers walk view trees, so tests can compare what rows and dialogs show. ShadowXml routes
 * android.util.Xml.parse to the JDK parser wherever Robolectric is set up to use this shadow.
 */
package eu.zenrelia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.zenrelia.billing.PurchaseService;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.toolbar.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import replacementserver.ReplacementServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app started from its launcher intent, as its host starts it.
 */
public final class TestApp {

	/**
	 * setup() takes the activity through create, start and resume; idling the main looper
	 * afterwards runs what those callbacks posted, so views are ready when the test reads them.
	 */
	static MainActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The map screen's toolbar, which holds the stack of pages */
	static Toolbar toolbar(MainActivity main) throws ReflectiveOperationException {
		// Looked up by the literal name "toolbar", so renaming that field in MainActivity makes
		// this throw NoSuchFieldException; setAccessible lets the read ignore the field's access
		// modifier.
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("toolbar");
		field.setAccessible(true);
		return (Toolbar) field.get(main);
	}

	/** Starts the replacement servers, with a new accounts file */
	static void servers() throws Exception {
		// createTempFile makes a new empty file on every call.
		ReplacementServers.start(File.createTempFile("accounts", ".json"));
	}

	/** Opens a page from the drawer and waits for its list. */
	static ListPage page(MainActivity main, int drawerItem) throws Exception {
		// The drawer item is clicked only after the menu button opens the drawer; a page that is
		// not a ListPage fails the cast below.
		main.findViewById(R.id.buttonMenu).performClick();
		main.findViewById(drawerItem).performClick();
		ListPage page = (ListPage) toolbar(main).getActivePage();
		waitFor(() -> page.adapter.getCount() > 0);
		return page;
	}

	/** Runs the service the app started last, as Android would. */
	static void runService() {
		// The intent is taken from Robolectric's record of started services and the service is
		// built from it directly: create, then one onStartCommand with flags 0 and start id 1.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PurchaseService.class, intent).create().startCommand(0, 1);
	}

	/** Opens settings from the drawer. */
	static ActivityController<SettingsActivity> settings(MainActivity main) {
		// The click may start other activities first, so recorded intents are taken until one
		// names SettingsActivity; an intent with no component, or running out of intents, ends the
		// loop with an exception.
		main.findViewById(R.id.drawerSettings).performClick();
		Intent intent;
		do {
			intent = shadowOf(main).getNextStartedActivity();
		} while (!SettingsActivity.class.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	/** A preference of the settings screen, clicked if click. */
	static Preference preference(SettingsActivity settings, int key, boolean click) {
		// Expects the preference fragment in R.id.content; a key string with no preference gives
		// null, and clicking it then throws.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
		Preference preference = fragment.findPreference(settings.getString(key));
		if (click) {
			preference.performClick(fragment.getPreferenceScreen());
			ShadowLooper.idleMainLooper();
		}
		return preference;
	}

	/** Clicks the positive button of the dialog shown last. */
	static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Gives an empty list when no dialog has been shown.
	 */
	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? List.of() : texts(dialog.getWindow().getDecorView());
	}

	/**
	 * Passing null as the convertView makes the adapter inflate a fresh view each time, so rows
	 * outside the visible part of the list can be read too.
	 */
	static View row(ListPage page, int position) {
		return page.adapter.getView(position, null, page.getListView());
	}

	static List<String> texts(ListPage page) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < page.adapter.getCount(); i++) {
			texts.addAll(texts(row(page, i)));
		}
		return texts;
	}

	/**
	 * Depth-first: a TextView with text adds itself, an empty one adds nothing, and a ViewGroup
	 * adds its children in order. For a row holding title "A" and an empty subtitle, the result is
	 * ["A"].
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * 400 rounds of 50 ms give background threads about 20 seconds; each round idles the main
	 * looper so the callbacks they post run. A final idle and check turn a timeout into an
	 * assertion failure.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}

	/** android.util.Xml parses with the native Expat, which Robolectric lacks: the JDK's SAX parser does it here. */
	@Implements(android.util.Xml.class)
	public static class ShadowXml {
		@Implementation
		protected static void parse(java.io.Reader in, org.xml.sax.ContentHandler handler) throws Exception {
			// Namespace awareness makes the handler receive namespace URIs and local names, as a
			// GPX file with a default namespace needs.
			javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new org.xml.sax.InputSource(in));
		}
	}
}
