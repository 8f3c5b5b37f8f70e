/*
 * Robolectric tests of own POIs and the POI detail page. They cover creating a POI at a searched
 * point with or without a camera photo, editing it with a gallery photo, deleting it, rejecting an
 * empty name, and starting routes to and from it. They also cover a guide POI's contact links and
 * favourite button, full-screen photos, and images loaded on request while offline. They reuse the
 * NavigationTest helpers through a static import. Each test starts from a fresh MainActivity with
 * replacement servers, cleared FileProvider roots and granted permissions. create and newPoiAt
 * build every own POI, and openDetail reaches its detail through the list row and the pin's info
 * window.
 */
package eu.zenrelia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import eu.zenrelia.toolbar.GuidePage;
import eu.zenrelia.toolbar.GuidesPage;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.toolbar.MyPoisPage;
import eu.zenrelia.toolbar.NavigationPage;
import eu.zenrelia.toolbar.SearchPage;
import eu.zenrelia.util.DB;
import eu.zenrelia.widget.ImageSliderWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static eu.zenrelia.NavigationTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Own POIs and the POI detail, from the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PoisTest {

	/**
	 * Launched anew before each test. The private helpers act on it.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		TestApp.servers();
		main = TestApp.launch();
		// FileProvider keeps the roots it read first, but each test has its own data dir
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// The cache is a private static map of FileProvider, so reflection is needed to clear it.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// Granted up front, so the camera, gallery and distance flows run without permission
		// prompts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void poiCreatedAtMapPointWithCameraPhotoShowsInMyPoisAndDetail() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.0855);
		here.setLongitude(14.4213);
		// The device is placed 0.002° of latitude south of the POI created at 50.0875, 14.4213.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		PoiDetailPage detail = create(true);
		assertNotNull(row(main, detail, "Bench under the lime tree"));
		assertNotNull(view(main, detail, R.id.image));
		// about 220 m from here
		assertNotNull(await(() -> row(main, detail, "22") != null && row(main, detail, " m") != null));
	}

	@Test
	public void photosOfPoiAndOfGuideOpenFullScreen() throws Exception {
		PoiDetailPage detail = create(true);
		View image = view(main, detail, R.id.image);
		// The image gets its click listener asynchronously, so the test waits for it.
		await(() -> image.hasOnClickListeners());
		image.performClick();
		View photos = Robolectric.buildActivity(PhotoPagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().getWindow().getDecorView();
		// The pager shows the position "1/1" for the single photo, together with the POI's name.
		assertTrue(shows(photos, "1/1") && shows(photos, "Picnic spot"));

		GuidePage guide = GuidesTest.openGuide(main, (GuidesPage) drawer(main, R.id.drawerGuides), 0);
		// The slider widget's view is built on its own and clicked. It starts the pager for the
		// guide's photo.
		click(guide.adapter.getModel().stream().filter(w -> w instanceof ImageSliderWidget).findFirst().get().getView(main, main.getLayoutInflater()));
		photos = Robolectric.buildActivity(PhotoPagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().getWindow().getDecorView();
		assertTrue(shows(photos, "1/1"));
	}

	@Test
	public void ownPoiEditedWithGalleryPhoto() throws Exception {
		PoiDetailPage detail = create(false);

		click(row(main, detail, main.getString(R.string.edit)));
		PoiEditActivity edit = Robolectric.buildActivity(PoiEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Picnic spot", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
		name(edit, "Shady picnic spot", "Bench under the lime tree");
		// The second action button starts a picker for a result. The test answers it with a file
		// Uri written just before.
		edit.findViewById(R.id.actionbar_img2).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		File picture = new File(main.getExternalFilesDir(null), "lime-tree.jpg");
		try(OutputStream out = new FileOutputStream(picture)) {
			photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The picked image appears in the form only after it is loaded, so the save waits for the
		// wrapper to become visible.
		await(() -> edit.findViewById(R.id.imageWrapper).getVisibility() == View.VISIBLE);
		edit.findViewById(R.id.actionbar_action).performClick();

		// The open detail page refreshes to the new name, and it shows an image widget for the
		// gallery photo.
		await(() -> row(main, detail, "Shady picnic spot"));
		assertTrue(detail.adapter.getModel().stream().anyMatch(w -> w instanceof PoiDetailPage.PoiImageWidget));
	}

	@Test
	public void ownPoiDeletedGoesBackToMyPois() throws Exception {
		PoiDetailPage detail = create(false);
		click(row(main, detail, main.getString(R.string.delete)));
		settle();
		// Confirms the deletion dialog. The app then shows my POIs instead of the detail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		MyPoisPage mine = (MyPoisPage) TestApp.toolbar(main).getActivePage();
		await(() -> row(main, mine, "Picnic spot") == null);
		assertTrue(DB.listMyPois().isEmpty());
	}

	@Test
	public void poiWithoutNameIsNotSaved() throws Exception {
		PoiEditActivity create = newPoiAt("50.0875 14.4213");
		name(create, "", "Bench under the lime tree");
		create.findViewById(R.id.actionbar_action).performClick();
		assertEquals(main.getString(R.string.poi_text_dialog_validation_name), ShadowToast.getTextOfLatestToast());
		// Saving without a name shows a toast, keeps the form open and stores nothing.
		assertFalse(create.isFinishing());
		assertTrue(DB.listMyPois().isEmpty());
	}

	@Test
	public void routeToAndFromPoiStartsAtIt() throws Exception {
		PoiDetailPage detail = create(false);
		click(row(main, detail, main.getString(R.string.navigate_to_poi)));
		settle();
		NavigationPage to = (NavigationPage) TestApp.toolbar(main).getActivePage();
		// The finish row of the navigation page holds the POI's name.
		assertTrue(shows(row(main, to, main.getString(R.string.navigation_finish)), "Picnic spot"));
		main.findViewById(R.id.buttonBack).performClick();
		settle();
		// Goes back to the same detail page and starts the route the other way.
		click(row(main, detail, main.getString(R.string.navigate_from_poi)));
		settle();
		NavigationPage from = (NavigationPage) TestApp.toolbar(main).getActivePage();
		assertTrue(shows(row(main, from, main.getString(R.string.navigation_start)), "Picnic spot"));
	}

	@Test
	public void guidePoiDetailCallsWritesMailsAndBecomesFavourite() throws Exception {
		GuidePage guide = GuidesTest.download(main);
		// a text page of the guide opens its detail through showPoiDetail
		click(row(main, guide, "About this guide"));
		settle();
		// The text page's detail loads asynchronously, so the test waits for its text before going
		// back.
		await(() -> row(main, (PoiDetailPage) TestApp.toolbar(main).getActivePage(), "One walk and two sights"));
		main.findViewById(R.id.buttonBack).performClick();
		settle();

		PoiDetailPage bridge = openDetail(guide, "Old Bridge");
		assertNotNull(row(main, bridge, "River Street 1"));
		click(row(main, bridge, "+420 222 333 444"));
		assertEquals("tel:+420 222 333 444", shadowOf(main).getNextStartedActivity().getDataString());
		click(row(main, bridge, "www.old-bridge.example"));
		assertEquals("http://www.old-bridge.example", shadowOf(main).getNextStartedActivity().getDataString());
		click(row(main, bridge, "info@old-bridge.example"));
		assertEquals("mailto:info@old-bridge.example", shadowOf(main).getNextStartedActivity().getDataString());

		click(row(main, bridge, main.getString(R.string.add_favourite_poi)));
		settle();
		// Adding a favourite confirms it in a dialog that names the POI. The row then offers
		// removal instead.
		assertTrue(shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Old Bridge"));
		assertNotNull(row(main, bridge, main.getString(R.string.remove_favourite_poi)));
		MyPoisPage mine = (MyPoisPage) drawer(main, R.id.drawerMyPois);
		assertNotNull(await(() -> row(main, mine, "Old Bridge")));
	}

	@Test
	public void imagesNotLoadedOfflineAreLoadedOnRequest() throws Exception {
		GuidePage guide = GuidesTest.download(main);
		// Switches offline mode on from the drawer, so the guide's images are not loaded.
		main.findViewById(R.id.drawerOffline).performClick();
		PoiDetailPage bridge = openDetail(guide, "Old Bridge");
		ImageSliderWidget offline = (ImageSliderWidget) bridge.adapter.getModel().stream().filter(w -> w instanceof ImageSliderWidget).findFirst().get();
		click(offline.getView(main, main.getLayoutInflater()));
		settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shows(ask.getWindow().getDecorView(), main.getString(R.string.forceImageDownload_message)));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// After the user agrees, the model holds a new slider widget that replaces the one that
		// asked.
		assertTrue(bridge.adapter.getModel().stream().anyMatch(w -> w instanceof ImageSliderWidget && w != offline));
	}

	// helpers

	/** "Picnic spot" at a found point, with or without a camera photo, opened from my POIs */
	private PoiDetailPage create(boolean withPhoto) throws Exception {
		PoiEditActivity edit = newPoiAt("50.0875 14.4213");
		// Without a photo the description is left empty.
		name(edit, "Picnic spot", withPhoto ? "Bench under the lime tree" : "");
		if(withPhoto) {
			edit.findViewById(R.id.actionbar_img1).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
			// The first action button must start the camera with an output Uri.
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// the camera writes where the picker's file provider points: files/pictures/
			Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try(OutputStream out = new FileOutputStream(new File(main.getFilesDir(), "pictures/" + output.getLastPathSegment()))) {
				photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The camera has written the file itself, so the result carries an empty intent.
			shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
			await(() -> edit.findViewById(R.id.imageWrapper).getVisibility() == View.VISIBLE);
		}
		edit.findViewById(R.id.actionbar_action).performClick();
		assertTrue(edit.isFinishing());
		// The form must close on save. The detail is then reached from my POIs by name.
		return openDetail((MyPoisPage) drawer(main, R.id.drawerMyPois), "Picnic spot");
	}

	/** Finds the place by its coordinates and adds it to my POIs from its info window */
	private PoiEditActivity newPoiAt(String coordinates) throws Exception {
		SearchPage search = (SearchPage) drawer(main, R.id.drawerSearch);
		type(search, coordinates);
		// The result row is matched by the first five characters of the query, "50.08" here.
		click(await(() -> row(main, search, coordinates.substring(0, 5))));
		infoWindow(main).performClick();
		// The intent is taken before home(), which only presses back until the map page is active.
		Intent intent = shadowOf(main).getNextStartedActivity();
		home(main);
		return Robolectric.buildActivity(PoiEditActivity.class, intent).setup().get();
	}

	/**
	 * Sets the name and description fields of the form. An empty string clears a field.
	 */
	private static void name(PoiEditActivity edit, String name, String text) {
		((EditText) edit.findViewById(R.id.editName)).setText(name);
		((EditText) edit.findViewById(R.id.editDesc)).setText(text);
	}

	/** The POI's row in the list selects its pin, the pin's info window opens the POI's detail */
	private PoiDetailPage openDetail(ListPage list, String name) throws Exception {
		click(await(() -> row(main, list, name)));
		infoWindow(main).performClick();
		settle();
		PoiDetailPage detail = (PoiDetailPage) TestApp.toolbar(main).getActivePage();
		// Waits until the detail page shows the name, that is, until its content has loaded.
		await(() -> row(main, detail, name));
		return detail;
	}

	/** A small picture such as a camera takes */
	private static Bitmap photo() {
		// 64×48 px filled with one opaque colour, enough to compress as a JPEG and load back.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3a7d44);
		return bitmap;
	}
}
