/*
 * Application entry point that builds the app-wide App object and exposes its shared services
 * through static getters. onCreate skips all setup in processes whose name contains :lost or
 * :recorder. Otherwise App's constructor wires, in order, an HTTP client with disk cache, Picasso
 * on top of it, OneSignal push handling, crash and logcat reporting, preferences and storage, the
 * Mapbox offline database, the offline map manager, the DB and Firebase Analytics. Every getter
 * resolves the instance through BaseApp.getInstance, so they only make sense in processes where
 * that constructor has run.
 */
package eu.zenrelia;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cat.ereza.logcatreporter.LogcatReporter;

import com.crashlytics.android.Crashlytics;
import com.daimajia.slider.library.ImageSliderPicassoFactory;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import cz.eternal.BaseApp;
import cz.eternal.util.CalendarUtils;
import cz.eternal.util.Platform;

import eu.zenrelia.map.MapOfflineManager;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.DozeListener;
import eu.zenrelia.util.Preferences;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.taltevik.StorageHelper;
import org.json.JSONObject;

public class ZenreLia extends MultiDexApplication {

	private static final String TAG = ZenreLia.class.getSimpleName();
	
	@Override @SuppressWarnings("ConstantConditions")
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Creating ZenreLia");
		
		// No App is built in these processes, so the static getters below have nothing to return
		// there; an empty name from the lookup matches neither and still builds App.
		if(getCurrentProcessName().contains(":lost") || getCurrentProcessName().contains(":recorder")) {
			return;
		}
		
		// The constructor runs while holding the Application object's monitor.
		synchronized(this) {
			new App(this);
		}
	}

	/**
	 * Finds this process's name by matching its pid in the ActivityManager's running-process list;
	 * returns an empty string when no entry matches.
	 */
	private String getCurrentProcessName() {
		
		int pid = android.os.Process.myPid();
		
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

		for(ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
			if(processInfo.pid == pid) {
				return processInfo.processName;
			}
		}
		return "";
	}

	/**
	 * App implementation.
	 */
	public static class App extends BaseApp {
		
		//***************************************************************************************************************

		public static boolean SHOW_DEBUG_MSG_AS_TOAST;
		/**
		 * These static booleans default to false; SHOW_DEBUG_MSG_AS_TOAST sets Fabric's debuggable
		 * flag and DEBUG_DOZE_MODE gates registering the doze listener at the end of the
		 * constructor.
		 */
		public static boolean DEBUG_DOZE_MODE;
		public static boolean SHOW_ADS_FORCE;

		private final DB db;
		private final OkHttpClient okHttpClient;
		private final Preferences preferences;
		private final MapOfflineManager mapOfflineManager;
		/**
		 * The getter hands out this same mutable set, so every caller sees additions made by the
		 * others.
		 */
		private final Set<Long> removedPermanentPageGuids = new HashSet<>();
		private final FirebaseAnalytics firebaseAnalytics;

		//***************************************************************************************************************
		// Implementation
		//***************************************************************************************************************

		public App(Context context) {
			super(context);

			//***************************************************************************************************************
			// Debugger
			//***************************************************************************************************************

			Cache cache = new Cache(context.getCacheDir(), 1024 * 1024 * 500);
			// The cache allows 1024 * 1024 * 500 = 524,288,000 bytes in the app cache directory;
			// Stetho is a network interceptor, so it sees real network calls but not responses
			// served from the cache.
			okHttpClient = new OkHttpClient.Builder()
				.cache(cache)
				.addNetworkInterceptor(new StethoInterceptor())
				.build();

			//***************************************************************************************************************
			// Picasso
			//***************************************************************************************************************

			Picasso.Builder builder = new Picasso.Builder(context);
			// Picasso downloads through the same client and shares its cache; picasso is an
			// inherited field, later read by getPicasso and given to the slider library.
			builder.downloader(new OkHttp3Downloader(okHttpClient));
			picasso = builder.build();

			//***************************************************************************************************************
			// OneSignal
			//***************************************************************************************************************

			OneSignal
				.startInit(context)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				.setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
					@Override
					public void notificationReceived(OSNotification notification) {
						JSONObject data = notification.payload.additionalData;
						if(data != null) {
							// Update details are stored only when this value is a non-empty string
							// and androidBuildNumber is at least 246: 250 is stored, 245 is
							// ignored, and a missing number defaults to 0 and is ignored.
							final String mustShow = data.optString("zobrazAktualizaci",null);

							if(mustShow != null && !mustShow.isEmpty()) {
								int androidBuildNumber = data.optInt("androidBuildNumber", 0);
								if(androidBuildNumber >= 246) {
									// Written through the static accessor, so it targets whichever
									// App instance is registered when the notification arrives.
									App.getPreferences().setUpdateNotificationBuildVersion(androidBuildNumber);
									App.getPreferences().setUpdateNotificationTitle(notification.payload.title);
									App.getPreferences().setUpdateNotificationText(notification.payload.body);
								}
							}
						}

					}
				})
				.init();

			//***************************************************************************************************************
			// Others
			//***************************************************************************************************************
			
			Fabric.with(new Fabric.Builder(context)
				.kits(new Crashlytics())
				.debuggable(SHOW_DEBUG_MSG_AS_TOAST)
				.build());
			
			LogcatReporter.install();

			//***************************************************************************************************************
			// Database
			//***************************************************************************************************************

			preferences = new Preferences(context);
			
			// Reads the storage preference through preferences, which is assigned just above.
			StorageHelper.init(context, getPreferences().isPreferredExternalStorage());
			if(StorageHelper.getInstance().isSecondaryExternalStorageAvailable()) {
				// With a secondary external storage, Mapbox's storage path becomes the second app
				// root directory plus files; this is set before the offline DB path below is
				// computed.
				FileSource.setExternalStoragePath(StorageHelper.getInstance().getAppRootDirs()[1].getAbsolutePath() + File.separator + "files");
			}

			String offlineDB = FileSource.getCachePath(context) + File.separator + "mbgl-offline.db";
			// Captured before any copy, so a first-time copy here is not repeated by the upgrade
			// branch below.
			boolean hasOfflineDB = new File(offlineDB).exists();
			if(!hasOfflineDB) {
				AppUtil.copyMapBoxOfflineDBFromResources(context, offlineDB);
			}
			
			int lastAppCode = AppUtil.getLastAppCode();
			int curAppCode = Platform.getAppVersionCode(context);
			
			if(lastAppCode < curAppCode) {
				// new version with new DB from resources
				if(hasOfflineDB) {
					boolean isWritingSuccessful = false;
					// An existing DB is replaced from resources only on an upgrade that crosses
					// version code 245: 240 to 250 copies, 246 to 250 does not.
					if(lastAppCode < 245 && curAppCode >= 245) {
						isWritingSuccessful = AppUtil.copyMapBoxOfflineDBFromResources(context, offlineDB);
					}
					
					// The replacement flag is set only when the copy reports success.
					if(isWritingSuccessful) {
						preferences.setReplacedOfflineDBWithNewVersion(true);
					}
				}
			}
			
			Mapbox.getInstance(context, context.getString(R.string.mapbox_access_token));
			
			mapOfflineManager = new MapOfflineManager(context);
			
			// Records the current version code as a string.
			preferences.putLastAppVersion(String.valueOf(Platform.getAppVersionCode(context)));
			
			// Set once, to the start of the first day the app ran.
			if(preferences.getDateInstallation() == null) {
				preferences.setDateInstallation(CalendarUtils.dayStart(CalendarUtils.now()));
			}
			
			// On first run the rating prompt is scheduled 10 days ahead and its counter reset;
			// later runs keep both values.
			if(preferences.getApplicationRateAskDate() == null) {
				preferences.setApplicationRateAskDate(CalendarUtils.shiftDays(CalendarUtils.now(), 10));
				preferences.setApplicationRatingCounter(0);
			}

			//***************************************************************************************************************
			// Others
			//***************************************************************************************************************
			
			db = new DB(context);
			
			// The image slider loads through the same Picasso instance and therefore the same HTTP
			// cache.
			ImageSliderPicassoFactory.setPicasso(picasso);
			
			firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

			if(DEBUG_DOZE_MODE) {
				DozeListener.registerDozeListener(context);
			}
		}

		/**
		 * Casts the BaseApp instance to App; every static getter below goes through this cast and
		 * returns one field.
		 */
		private static App getApp() {
			return (App)getInstance();
		}

		public static DB getDB() {
			return getApp().db;
		}

		public static Picasso getPicasso() {
			return getApp().picasso;
		}
		
		public static Preferences getPreferences() {
			return getApp().preferences;
		}
		
		public static MapOfflineManager getMapOfflineManager() {
			return getApp().mapOfflineManager;
		}
		
		/**
		 * Returns the live set, not a copy.
		 */
		public static Set<Long> getRemovedPermanentPageGuids() {
			return getApp().removedPermanentPageGuids;
		}
		
		public static FirebaseAnalytics getFA() {
			return getApp().firebaseAnalytics;
		}
		
		public static OkHttpClient getOkHttpClient() {
			return getApp().okHttpClient;
		}
	}
}
