/*
 * Runs the map screen and ties its parts together. onCreate builds the Map wrapper, then the
 * Toolbar that owns the page stack, and then registers this activity with Listeners and
 * PurchaseManager; onDestroy removes each registration again. The Mapbox map loads asynchronously:
 * only after its style loads is the MapboxMap handed to Map and the Toolbar told through
 * onMapAttached, so code that can run earlier checks map.isMapAttached. Drawer items and
 * info-window clicks mostly push pages with toolbar.nextPage, while intents go to the Toolbar. The
 * active page sees info-window clicks and activity results before this class handles them. The
 * camera position is saved to Preferences on pause and restored when the map attaches and on
 * start.
 */
package eu.zenrelia;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.telemetry.location.LocationEngine;

import cz.eternal.dialog.OneButtonDialog;
import cz.eternal.util.Platform;

import eu.zenrelia.billing.PurchaseManager;
import eu.zenrelia.billing.PurchaseService;
import eu.zenrelia.billing.PurchaseStatus;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.MapType;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.map.Map;
import eu.zenrelia.map.MarkerManager;
import eu.zenrelia.map.ProductMarkerInfoAdapter;
import eu.zenrelia.map.ScaleBar;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.toolbar.GuidePage;
import eu.zenrelia.toolbar.GuidesPage;
import eu.zenrelia.toolbar.MapDownloadPage;
import eu.zenrelia.toolbar.MyGuidesPage;
import eu.zenrelia.toolbar.MyPoisPage;
import eu.zenrelia.toolbar.MyTracksPage;
import eu.zenrelia.toolbar.NavigationPage;
import eu.zenrelia.toolbar.RecordingPage;
import eu.zenrelia.toolbar.SearchPage;
import eu.zenrelia.toolbar.Toolbar;
import eu.zenrelia.toolbar.ToolbarPage;
import eu.zenrelia.toolbar.TrackPage;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Preferences;
import eu.zenrelia.util.Products;
import eu.zenrelia.util.RecordingValuesPanel;
import eu.zenrelia.util.UIRefresher;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher and map screen. It holds the map, the Toolbar with its stack of pages, the drawer
 * that opens the pages, the arrows that step through the pins and the recording numbers.
 */
public class MainActivity extends AppCompatActivity implements MapboxMap.OnInfoWindowClickListener,
		Listeners.PageActivatedListener, Listeners.RecordingStateListener, Listeners.MapTypeChangeListener,
		Listeners.ShowScaleBarChangeListener, Listeners.LanguagesChangeListener, PurchaseManager.PurchaseStatusListener {

	/** Request code of the document picker opened by persistTrack */
	private static final int RC_PERSIST_TRACK = 1004;

	////////////////////////////////////////////////////////////////////////////////////////////////
	// INSTANCES
	public LocationEngine locationEngine;
	/** Set by PersistTrackButtonWidget before persistTrack() */
	public String persistTrackName;
	/**
	 * The file that persistTrack offers to copy. onActivityResult copies it into the document the
	 * user picked, so it must still be set when that result arrives.
	 */
	public File persistTrackAttachment;

	/**
	 * Created in onCreate before the Toolbar. It holds a MapboxMap only from the style load until
	 * onDestroy, which sets it back to null.
	 */
	private Map map;
	private Toolbar toolbar;
	private MapView mapView;
	private FrameLayout mapWrapper;
	private DrawerLayout drawerLayout;
	/**
	 * The previous/next buttons for stepping through pins. They are hidden again whenever a page
	 * activates, and onArrowClick tells the two apart by view id.
	 */
	private View arrows;
	private ScaleBar scaleBar;
	/**
	 * Active only between onResume and onPause, and updated on page activation and on
	 * recording-state changes.
	 */
	private RecordingValuesPanel recordingValuesPanel;

	////////////////////////////////////////////////////////////////////////////////////////////////
	// INTENTS, read back by Toolbar.checkIntent
	public static Intent intentShowProduct(Context context, long productGuid) {
		return new Intent(context, MainActivity.class).putExtra("productGuid", productGuid);
	}

	public static Intent intentShowTrack(Context context, long trackGuid) {
		return new Intent(context, MainActivity.class).putExtra("trackGuid", trackGuid);
	}

	public static Intent intentShowRecording(Context context) {
		return new Intent(context, MainActivity.class).putExtra("actionRecording", true);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// LIFECYCLE
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the screen has its own toolbar
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		drawerLayout = findViewById(R.id.drawerLayout);
		mapWrapper = findViewById(R.id.mapWrapper);
		mapView = findViewById(R.id.mapView);
		arrows = findViewById(R.id.arrows);
		scaleBar = findViewById(R.id.scaleBar);
		((CheckBox) findViewById(R.id.drawerOffline)).setChecked(ZenreLia.App.getPreferences().isOfflineMode());
		// the drawer opens only on the first page, see Toolbar.adjustBackIcon
		enableDrawer(false);

		// The map must exist before the Toolbar: restored pages get it in the Toolbar constructor.
		map = new Map(new MarkerManager());
		// Called once directly so the scale bar matches the stored preference before any change
		// notice arrives; at this point the map has no MapboxMap yet.
		onShowScaleBarChanged(ZenreLia.App.getPreferences().isShowScale());
		toolbar = new Toolbar(this, savedInstanceState);
		// Built after the Toolbar because it takes the Toolbar as an argument.
		recordingValuesPanel = new RecordingValuesPanel(findViewById(R.id.recordingPanel), toolbar, true);
		locationEngine = Mapbox.getLocationEngine();
		// The engine is activated here and deactivated in onDestroy, while location updates run
		// only between onResume and onPause.
		locationEngine.activate();
		map.addCameraChangeListener(position -> {
			// A hidden scale bar skips the refresh on each camera move.
			if (scaleBar.getVisibility() == View.VISIBLE) {
				scaleBar.refresh(map.getMapboxMap());
			}
		});

		// Each of these six registrations has a matching removal in onDestroy. PurchaseManager's
		// list is static and would otherwise keep a destroyed activity reachable.
		Listeners.addPageActivatedListener(this);
		Listeners.addRecordingStateListener(this);
		Listeners.addMapTypeChangeListeners(this);
		Listeners.addShowScaleBarChangeListeners(this);
		Listeners.addLanguagesChangeListeners(this);
		PurchaseManager.addPurchaseStatusListener(this);

		// MapView needs the saved state here and each lifecycle call passed on; the later
		// overrides forward start, resume, pause, stop, destroy, low memory and save state in the
		// same way.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(mapboxMap -> {
			// The adapter reads pins through the same MarkerManager that onInfoWindowClick
			// searches.
			mapboxMap.setInfoWindowAdapter(new ProductMarkerInfoAdapter(this, toolbar, map.getMarkerManager()));
			mapboxMap.setOnInfoWindowClickListener(this);
			mapboxMap.setOnMapClickListener(latLng -> {
				// a click outside first closes an open list
				if (!toolbar.outsideTouch()) {
					toolbar.onMapClick(latLng);
				}
			});
			// Pages add their layers, so the map is attached once the style is loaded. A restored
			// stack does not take the start intent again.
			mapboxMap.setStyleUrl(ZenreLia.App.getPreferences().getMapType().getStyleUrl(), style -> {
				map.setMapboxMap(mapboxMap);
				moveCameraToLast();
				// Example: on a fresh launch from intentShowTrack, the Toolbar gets that intent
				// here. After a rotation, savedInstanceState is non-null, so null is passed.
				toolbar.onMapAttached(savedInstanceState == null ? getIntent() : null, map);
			});
		});

		// Only a fresh start runs the product import check, the intro and the update notice, so a
		// rotation does not repeat them.
		if (savedInstanceState == null) {
			PurchaseService.checkProductImport(this, getIntent());
			if (ZenreLia.App.getPreferences().isShowIntro()) {
				startActivity(IntroActivity.intent(this));
			}
			// the notice of a newer version that the push handler in ZenreLia.App stored
			Preferences prefs = ZenreLia.App.getPreferences();
			// Shown only when the stored build number exceeds the installed one. Once the app is
			// updated past it, the same stored values no longer bring up the dialog.
			if (prefs.getUpdateNotificationBuildVersion() > Platform.getAppVersionCode(this)) {
				OneButtonDialog.show(getSupportFragmentManager(), prefs.getUpdateNotificationTitle(), prefs.getUpdateNotificationText());
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// before the map is attached, onMapAttached takes the intent
		if (!PurchaseService.checkProductImport(this, intent) && map.isMapAttached()) {
			// An intent that the import check consumes never reaches the Toolbar.
			toolbar.handleIntent(intent, map);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mapView.onStart();
		toolbar.onStart();
		// the intro writes the start camera while it is on top
		if (map.isMapAttached()) {
			moveCameraToLast();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// UIRefresher and Error learn that this screen is in front; onPause undoes both in reverse
		// order.
		UIRefresher.setMainActivityResumed(true);
		Error.registerHandler(this);
		recordingValuesPanel.onActivate();
		// the intro or RecordingPage asks for the permission
		if (EasyPermissions.hasPermissions(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Without the permission the request is skipped; removeLocationUpdates in onPause runs
			// either way.
			locationEngine.requestLocationUpdates();
		}
	}

	@Override
	protected void onPause() {
		locationEngine.removeLocationUpdates();
		recordingValuesPanel.onDeactivate();
		Error.unregisterHandler(this);
		UIRefresher.setMainActivityResumed(false);
		// Only an attached map has a camera. The saved target and zoom are what moveCameraToLast
		// reads on the next start or attach.
		if (map.isMapAttached()) {
			Preferences prefs = ZenreLia.App.getPreferences();
			prefs.setLastMapLatLng(map.getMapboxMap().getCameraPosition().target);
			prefs.setLastZoom(map.getZoom());
		}
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		toolbar.onStop();
		mapView.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Listeners.removePageActivatedListener(this);
		Listeners.removeRecordingStateListener(this);
		Listeners.removeMapTypeChangeListeners(this);
		Listeners.removeShowScaleBarChangeListeners(this);
		Listeners.removeLanguagesChangeListeners(this);
		PurchaseManager.removePurchaseStatusListener(this);
		toolbar.onDestroy();
		recordingValuesPanel.destroy();
		map.setMapboxMap(null);
		mapView.onDestroy();
		locationEngine.deactivate();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Toolbar saves its pages here, and the Toolbar constructor in onCreate reads them
		// back from the same bundle.
		toolbar.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ToolbarPage page = toolbar.getActivePage();
		// Handlers run in this order: a billing result first, then the active page, and only then
		// this activity's own track export. The first one that returns true ends the method.
		if (PurchaseService.onBuyProductActivityResult(requestCode, resultCode, data)
				|| (page != null && page.onActivityResult(requestCode, resultCode, data))) {
			return;
		}
		// A cancelled picker gives a result other than RESULT_OK, and nothing is written.
		if (requestCode == RC_PERSIST_TRACK && resultCode == RESULT_OK) {
			try (OutputStream out = getContentResolver().openOutputStream(data.getData())) {
				FileUtils.copyFile(persistTrackAttachment, out);
			} catch (IOException e) {
				// Any I/O failure, whether opening or copying, is reported as TRACK_PERSIST and
				// goes no further.
				Error.report(Error.TRACK_PERSIST);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, then lets the Toolbar go back a page, and leaves the
		// activity only when doBack(false) returns false.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers();
		} else if (!toolbar.doBack(false)) {
			super.onBackPressed();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// USED BY TOOLBAR AND PAGES
	public Map getMap() {
		return map;
	}

	public FrameLayout getMapWrapper() {
		return mapWrapper;
	}

	public void enableDrawer(boolean enabled) {
		// Locked closed blocks the user's swipe, but openDrawer can still open the drawer from
		// code.
		drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(GravityCompat.START);
	}

	public void setArrowsEnabled(boolean enabled) {
		arrows.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public Location getLastLocation() {
		return locationEngine.getLastLocation();
	}

	public void showPoiDetail(Tag tag) {
		toolbar.nextPage(PoiDetailPage.create(tag.getGuid(), tag.getPage().getName()));
	}

	/**
	 * Closes the current page. Nothing happens on the first page.
	 */
	public void previousPage() {
		toolbar.doBack(true);
	}

	/**
	 * Lets the user choose where a copy of persistTrackAttachment goes; onActivityResult writes it.
	 */
	public void persistTrack() {
		// The system document creator suggests the track name plus .gpx as the file name and
		// returns the chosen location to onActivityResult under RC_PERSIST_TRACK.
		startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
				.setType("application/gpx+xml").putExtra(Intent.EXTRA_TITLE, persistTrackName + ".gpx"), RC_PERSIST_TRACK);
	}

	/**
	 * Info window click: the active page may take it, else a guide pin opens its guide, a page pin
	 * its track or POI (or tells why it is locked), and a found place can become the user's POI.
	 */
	@Override
	public boolean onInfoWindowClick(Marker marker) {
		ToolbarPage page = toolbar.getActivePage();
		if (page != null && page.onInfoWindowClick(marker)) {
			return true;
		}
		// Only a marker that is no known pin returns false. Every handled branch, and a pin of
		// none of the three kinds, returns true.
		Pin pin = map.getMarkerManager().findPinByMarker(marker);
		if (pin == null) {
			return false;
		} else if (pin.isProduct()) {
			toolbar.nextPage(GuidePage.create(pin.getEntityGuid(), pin.getName()));
		} else if (pin.isPage()) {
			Integer lockId = pin.getLockContentMessageId();
			String lockMessage = null;
			// CHECK_PRODUCT_AVAILABILITY_AGAIN marks a lock computed now from the page's product,
			// and any other non-null id is a string resource shown as is. equals compares Integer
			// values and is false for a null lockId.
			if (Pin.CHECK_PRODUCT_AVAILABILITY_AGAIN.equals(lockId)) {
				lockMessage = Products.getLockedMessageOutsideGuideId(this, DB.loadProductGuidByPageGuid(pin.getEntityGuid()));
			} else if (lockId != null) {
				lockMessage = getString(lockId);
			}
			if (lockMessage != null) {
				OneButtonDialog.show(getSupportFragmentManager(), getString(R.string.alertDialog_title_info), lockMessage);
			} else {
				Page p = pin.loadPage();
				// A track page opens in TrackPage with the loaded Page; any other page type opens
				// as a POI detail by guid.
				toolbar.nextPage(PageType.fromPage(p).isTrack() ? TrackPage.create(p) : PoiDetailPage.create(pin.getEntityGuid(), pin.getName()));
			}
		} else if (pin.isCanBeAddedToMyPoints()) {
			// The new POI starts as a CUSTOM_TEXT_POI at the found place's position and with its
			// name.
			startActivity(PoiEditActivity.intent(this, pin.getLatLng(), pin.getName(), PageType.CUSTOM_TEXT_POI.getCode()));
		}
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// VIEWS (android:onClick in activity_main)
	public void onDrawerItemClick(View v) {
		drawerLayout.closeDrawers();
		int id = v.getId();
		if (id == R.id.drawerGuides) {
			toolbar.nextPage(GuidesPage.create());
		} else if (id == R.id.drawerMyGuides) {
			toolbar.nextPage(MyGuidesPage.create());
		} else if (id == R.id.drawerMyTracks) {
			toolbar.nextPage(MyTracksPage.create());
		} else if (id == R.id.drawerMyPois) {
			toolbar.nextPage(MyPoisPage.create());
		} else if (id == R.id.drawerSearch) {
			toolbar.nextPage(SearchPage.create());
		} else if (id == R.id.drawerNavigation) {
			toolbar.nextPage(NavigationPage.create(new NavigationPlace(), new NavigationPlace()));
		} else if (id == R.id.drawerRecording) {
			toolbar.nextPage(RecordingPage.create(null));
		} else if (id == R.id.drawerMapDownload) {
			toolbar.nextPage(MapDownloadPage.create());
		} else if (id == R.id.drawerOffline) {
			// The checkbox has already toggled when onClick runs, so isChecked gives the new
			// state. That state is saved, applied to the offline map manager and logged.
			boolean offline = ((CheckBox) v).isChecked();
			ZenreLia.App.getPreferences().setOfflineMode(offline);
			ZenreLia.App.getMapOfflineManager().setOfflineMode(offline);
			AnalyticsHelper.logOfflineMode(offline);
		} else if (id == R.id.drawerSettings) {
			startActivity(SettingsActivity.intent(this));
		}
	}

	public void onArrowClick(View v) {
		toolbar.onCirculation(v.getId() == R.id.buttonNext);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// LISTENERS
	@Override
	public void onPageActivated() {
		// a new page has no pin selected yet
		setArrowsEnabled(false);
		recordingValuesPanel.update();
	}

	@Override
	public void onRecordingStateChanged() {
		recordingValuesPanel.update();
	}

	@Override
	public void onMapTypeChanged(MapType mapType) {
		// The active page redraws its layers only after the new style loads; the offline manager
		// is told of the change at once.
		map.setStyleUrl(mapType.getStyleUrl(), style -> toolbar.getActivePage().onStyleUrlChanged());
		ZenreLia.App.getMapOfflineManager().onMapStyleChanged();
	}

	@Override
	public void onShowScaleBarChanged(boolean showScaleBar) {
		scaleBar.setVisibility(showScaleBar ? View.VISIBLE : View.GONE);
		// This refreshes even when the bar is hidden, whereas the camera listener in onCreate
		// refreshes only while it is visible.
		scaleBar.refresh(map.getMapboxMap());
	}

	@Override
	public void onLanguagesChanged(List<Language> languages) {
		// the pages redraw the POI layers of the preferred languages
		ToolbarPage page = toolbar.getActivePage();
		if (page != null) {
			page.onStyleUrlChanged();
		}
	}

	@Override
	public void onPurchaseStatusChanged(PurchaseStatus purchaseStatus) {
		// Arrives on the main thread, because PurchaseManager posts every status there.
		toolbar.onPurchaseStatusChanged(purchaseStatus);
	}

	private void moveCameraToLast() {
		// Reads the target and zoom that onPause last stored.
		Preferences prefs = ZenreLia.App.getPreferences();
		// zoom 3 is the intro's start zoom
		map.moveCameraTo(prefs.getLastMapLatLng(), prefs.getLastZoom(3), false);
	}
}
