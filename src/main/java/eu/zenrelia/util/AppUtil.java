package eu.zenrelia.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.storage.FileSource;

import cz.eternal.location.Locator;
import cz.eternal.util.CalendarUtils;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.IOUtils;
import cz.eternal.util.NetworkUtils;
import cz.eternal.util.StringUtils;
import cz.eternal.util.Toasts;

import eu.zenrelia.MainActivity;
import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.billing.Progress;
import eu.zenrelia.dialog.RateDialog;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.ProductDescription;
import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.poi.ProductTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.taltevik.StorageHelper;

/**
 * Utilities class for special purpose used in application.
 */
public class AppUtil {

	private static final String TAG = AppUtil.class.getSimpleName();

	private static final String KEY_RESTART_INTENTS = "zenrelia_restart_intents";

	/**
	 * Returns true if network is available *and* user is not in offline mode. Use this instead of
	 * {@link NetworkUtils#isOnline(Context)} unless you must access the network from code which might be also run while
	 * network is not available. It does not check only connectivity, but also disables access to network in Offline Mode.
	 * 
	 * @param context
	 * @param ignoreOfflineMode if true, the offline mode setting is not taken into account
	 * @return true if there is internet access
	 */
	public static boolean isNetworkAvailable(final Context context,
		final boolean ignoreOfflineMode) {
		// Without connectivity the result is false either way. The offline mode preference can
		// only turn a true into false, and only when ignoreOfflineMode is false.
		return NetworkUtils.isOnline(context)
			&& (ignoreOfflineMode || !ZenreLia.App.getPreferences().isOfflineMode());
	}

	/**
	 * Account is premium if it is in trial period or it's premium product is being purchased
	 * @return
	 */
	public static boolean isPremiumAccountEntitled(ProductInfo info) {
		// The trial is checked first, so an active trial grants premium even when info is null.
		return isInTrialPeriod() || isPremiumServicePurchased(info);
	}
	/**
	 * Returns true if the trial period is still running.
	 *
	 * @return
	 */
	public static boolean isInTrialPeriod() {
		//Application is in TRIAL mode
		if (CalendarUtils.is1Before2(CalendarUtils.dayStart(), getTrialEnd())) {
			return true;
		}
		return false;
	}

	/**
	 * Counts days from the beginning of the current day till the trial end, the current day included.
	 *
	 * @return
	 */
	public static long daysLeftTillTrialEnd() {
		long timeLeft = 0;
		if (ZenreLia.App.getPreferences().getDateInstallation() != null) {
			// The +1 counts the current day itself. Without an installation date the result is 0,
			// which is never negative.
			timeLeft = CalendarUtils.getDifferenceInDays(CalendarUtils.dayStart(), getTrialEnd()) + 1;
		}
		return timeLeft;
	}

	/**
	 * Returns true if the purchased premium service has not ended yet.
	 *
	 * @param info
	 * @return
	 */
	public static boolean isPremiumServicePurchased(ProductInfo info) {
		Date premiumServiceEnd = getPremiumServiceEnd(info);
		if (premiumServiceEnd != null) {
			//Premium Service is currently active
			return CalendarUtils.is1Before2(CalendarUtils.now(), premiumServiceEnd);
		}
		return false;
	}

	/**
	 * Get trial end date always counted up to the end of running day
	 *
	 * @return
	 */
	public static Date getTrialEnd() {
		Date installationDate = ZenreLia.App.getPreferences().getDateInstallation();
		if (installationDate != null) {
			// trial days are counted from the end of the installation day
			int trialDays = ZenreLia.App.getPreferences().getPremiumTrialDays(13);
			return CalendarUtils.shiftDays(CalendarUtils.dayEnd(installationDate), trialDays);
		}
		return null;
	}

	/**
	 * Returns the Date of Premium Service termination.
	 * 
	 * @return {@link Date} Last day of Premium Service.
	 */
	public static Date getPremiumServiceEnd(ProductInfo info) {
		Date premiumServiceEnd = null;
		if (info != null && info.getTransactionDate() != null) {
			// Premium lasts one year from the end of the transaction day. A purchase at any time
			// on day D runs until the end of day D in the next year.
			premiumServiceEnd = CalendarUtils.shiftYears(CalendarUtils.dayEnd(info.getTransactionDate()), 1);
		}
		return premiumServiceEnd;
	}

	/**
	 * Returns true if activities are shown as dialogs, as set by the bool resource activityAsDialog.
	 *
	 * @param activity
	 * @return
	 */
	public static boolean isActivityAsDialog(Activity activity) {
		// A null activity gives false without touching resources.
		return (activity != null && activity.getResources().getBoolean(R.bool.activityAsDialog));
	}

	/**
	 * Strips HTML tags from the text and returns at most the given number of sentences (ending with a dot).
	 *
	 * @param text
	 * @param numberSentences
	 * @return
	 */
	public static String dehtmlizeSentences(String text, int numberSentences) {
		String result;

		StringBuilder formatedText = new StringBuilder();
		if (StringUtils.isNotEmpty(text)) {
			final int length = text.length();
			int counter = 0;
			boolean append = true;

			for (int i = 0; i < length; i++) {
				char c = text.charAt(i);

				// Everything from '<' to '>' is dropped, including dots inside tags, so they never
				// count as sentence ends. A stray '>' only switches appending back on. Entities
				// are not decoded.
				if (c == '<') {
					append = false;
				} else if (c == '>') {
					append = true;
				} else if (append) {
					formatedText.append(c);

					if (c == '.') {
						// The dot that ends the last wanted sentence is kept. When numberSentences
						// is 0 or negative, output still stops after the first dot. Text without
						// dots is returned whole, minus its tags.
						if (++counter >= numberSentences) {
							break;
						}
					}
				}
			}
		}
		result = formatedText.toString();

		return result;
	}

	/**
	 * Returns if the product is purchased externally, i.e. it has a purchase key.
	 *
	 * @param info
	 * @return
	 */
	public static boolean isExternallyPurchased(ProductInfo info) {
		return info != null && StringUtils.isNotEmpty(info.getPurchaseKey());
	}

	/**
	 * Formats latitude and longitude with 4 decimals, separated by a comma.
	 *
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static String formatGEO(double latitude, double longitude) {
		return Locator.formatGEO(latitude, 4) + ", " + Locator.formatGEO(longitude, 4);
	}

	public static String formatGEO(LatLng latLng) {
		return formatGEO(latLng.getLatitude(), latLng.getLongitude());
	}

	/**
	 * Estimates the size of the main map pack from the area of the product bounds.
	 *
	 * @param product
	 * @return
	 */
	private static long calculateSizeMainMapPack(ProductTO product) {
		// Uses the bounds area in square degrees times 2470319 bytes. For example, a 1 by 0.5
		// degree product estimates 1235159 bytes. abs makes the order of the two edges irrelevant,
		// and floatValue drops precision before subtracting.
		double longitudeRange = Math.abs(product.getWestLongitude().floatValue() - product.getEastLongitude().floatValue());
		double latitudeRange = Math.abs(product.getSouthLatitude().floatValue() - product.getNorthLatitude().floatValue());

		double area = longitudeRange * latitudeRange;

		double totalSize = area * 2470319;

		return (long) (totalSize);
	}
	/**
	 * Estimates 2MB for each track map pack.
	 *
	 * @param product
	 * @return
	 */
	private static long calculateSizeMapPacks(ProductTO product) {
		long trackMapsSize = 0l;
		for (Page page : product.getPages()) {
			if (PageType.fromPage(page).isTrack()) {
				// Each track page adds a flat 2000000 bytes, whatever its length. Other page types
				// add nothing.
				trackMapsSize += 2000000l;
			}
		}
		return trackMapsSize;
	}

	/**
	 * Expected 5KB for pois, 340KB for photos, 80KB for tracks, 35KB for articles.
	 *
	 * @param product
	 * @return
	 */
	private static long calculateSizeProductDescription(ProductDescription product) {

		// Null counts add nothing. For example, 10 POIs and 2 photos estimate 50000 + 680000 =
		// 730000 bytes.
		return estimateCount(product.getNumberOfPois(), 5 * 1000) +
				estimateCount(product.getNumberOfPhotos(), 340 * 1000) +
				estimateCount(product.getNumberOfTracks(), 80 * 1000) +
				estimateCount(product.getNumberOfArticles(), 35 * 1000);
	}

	public static void setProgressRatios(final ProductDescription product, final Progress progress) {

		final ProductTO productTo = Products.createProductTO(product.getProduct().getGuid());
		final long desc = calculateSizeProductDescription(product);
		final long trackMapsSize = calculateSizeMapPacks(productTo);
		final long mainMapSize = calculateSizeMainMapPack(productTo);

		// total is a float, so the divisions give fractions. The two ratios are the main map pack
		// share and the track map packs share; the description takes the remainder. If every
		// estimate is 0, both ratios are NaN.
		final float total = desc + trackMapsSize + mainMapSize;
		progress.setRatios(mainMapSize / total, trackMapsSize / total);

	}

	/**
	 * Calculates estimated size for downloaded product.
	 *
	 * @param product
	 * @return
	 */
	public static long calculateSize(final ProductDescription product) {
		final ProductTO productTo = Products.createProductTO(product.getProduct().getGuid());

		return calculateSizeProductDescription(product) +
				calculateSizeMapPacks(productTo) +
				calculateSizeMainMapPack(productTo);
	}

	private static long estimateCount(Integer count, int multiplier) {
		// The count is widened to long before multiplying, so large counts don't overflow int.
		long num = count == null ? 0 : count.longValue();
		return num * multiplier;
	}

	/**
	 * Used to delete temporary recording file and to clear the recording in progress flag.
	 *
	 * @param context
	 */
	public static void deleteRecordingFile(Context context) {
		try {
			// deleteFile returns false rather than throwing for a missing file, so the recording
			// flag is still cleared when there is nothing to delete.
			context.deleteFile(RecordingManager.RECORDING_FILE_NAME);
			ZenreLia.App.getPreferences().setRecordingInProgress(false);
		} catch (Exception e) {
			Log.e("AppUtil", "Error when updating app version", e);
		}
	}

	/**
	 * Copies the Map Box offline DB bundled in the raw resources to the given file.
	 *
	 * @param context
	 * @param filename
	 * @return
	 */
	public static boolean copyMapBoxOfflineDBFromResources(Context context, String filename) {

		// Looking the resource up by name lets this return false when no mbgl_offline raw resource
		// exists, instead of requiring R.raw at compile time.
		int offlineDbResourceId = Res.getResources().getIdentifier("mbgl_offline", "raw",
				context.getPackageName());
		if (offlineDbResourceId == 0) {
			return false;
		}

		Log.i("AppUtil", "Copying MapBox offline DB from resources ...");
		InputStream inputStream = Res.getResources().openRawResource(offlineDbResourceId);
		try {
			// Any copy failure is reported to the user as lack of storage space.
			IOUtils.copy(inputStream, new FileOutputStream(new File(filename)));
			return true;
		} catch (Exception e) {
			// Error copying. Probably not enough space
			Toasts.showLongToast(context, R.string.no_storage_space);
			return false;
		}

	}

	/**
	 * Update to the new resource of style.
	 *
	 * @param context
	 * @param databaseFilename
	 */
	public static void updateMapboxDatabaseSpecificResources(Context context, String databaseFilename, String[] mapBoxStyleNames) {

		// The temporary copy is deleted in the outer finally, whether or not the update succeeded.
		String mapBoxCache = FileSource.getCachePath(context) + File.separator + "mbgl-offline-new-temp.db";

		try {
			Log.i("AppUtil", "updateMapBoxOfflineDB1");

			// The result is not checked. When no bundled DB exists, the file is never created, so
			// opening it below throws into the outer catch.
			copyMapBoxOfflineDBFromResources(context, mapBoxCache);

			SQLiteDatabase dbnew = SQLiteDatabase.openDatabase(mapBoxCache, null,
					SQLiteDatabase.OPEN_READONLY, null);
			SQLiteDatabase dbcur = SQLiteDatabase.openDatabase(databaseFilename, null,
					SQLiteDatabase.OPEN_READWRITE, null);

			// All styles are written in one transaction: either every found style is updated or,
			// on an exception, none is.
			dbcur.beginTransaction();

			try {


				for (String styleName :mapBoxStyleNames)
				{
					byte[] data = readStyleBinaryData(dbnew, styleName);
					// A style missing from the bundled DB leaves the current row untouched.
					if (data != null) {
						ContentValues docValues = new ContentValues();
						docValues.put("DATA", data);
						// This only updates existing rows. A style URL missing from the current DB
						// is not inserted, and rows is 0.
						int rows = dbcur.update("RESOURCES", docValues, "URL=?", new String[]{styleName});
						Log.i(TAG, "style_turist update rows: " + rows);
					}
				}

				dbcur.setTransactionSuccessful();
			} finally {
				// Both databases are closed even when an update throws. Without
				// setTransactionSuccessful, endTransaction rolls the changes back.
				dbcur.endTransaction();
				dbcur.close();
				dbnew.close();
			}

		} catch (Exception e) {
			eu.zenrelia.Error.processException(e, "Error while updating offline DB");
		} finally {
			boolean deletedTmp = new File(mapBoxCache).delete();
			Log.i(TAG, "Temp DB file deleted: " + deletedTmp);
		}
	}

	/**
	 * Sets a fixed expiration on all resources and tiles of the Map Box database.
	 * 
	 * @param context
	 * @param databaseFilename
	 */
	public static void updateMapboxDatabaseSetExpires(Context context, String databaseFilename) {
		try {
			Log.i("AppUtil", "updateMapBoxOfflineDB2");

			SQLiteDatabase dbcur = SQLiteDatabase.openDatabase(databaseFilename, null,
				SQLiteDatabase.OPEN_READWRITE, null);
			dbcur.beginTransaction();

			try {
				ContentValues docValues = new ContentValues();
				// The same fixed value is written to every row of both RESOURCES and TILES.
				Integer value = new Integer(1559395390);

				docValues.put("EXPIRES", value);
				dbcur.update("RESOURCES", docValues, null, null);
				dbcur.update("TILES", docValues, null, null);

				// Commit transaction
				dbcur.setTransactionSuccessful();
			} finally {
				dbcur.endTransaction();
				dbcur.close();
			}

		} catch (Exception e) {
			eu.zenrelia.Error.processException(e, "Error while updating offline DB");
		}
	}

	/**
	 * Read the style binary data stored for the given URL.
	 * 
	 * @param database
	 * @param styleName
	 * @return
	 */
	private static byte[] readStyleBinaryData(SQLiteDatabase database, String styleName) {
		Cursor cursor = null;
		byte[] theResult = null;
		try {
			cursor = database.query("RESOURCES", new String[] { "DATA" },
				"URL=?", new String[] { styleName }, null, null, null);
			// Every matching row is visited and the last non-null blob wins. If no row matches or
			// all DATA is NULL, the result is null.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (!cursor.isNull(0)) {
					theResult = cursor.getBlob(0);
				}
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return theResult;
	}

    /**
     * Check if the user should be invited once more to rate the app
     */
    public static void checkAppRating(FragmentActivity activity) {
        Preferences p = ZenreLia.App.getPreferences();
        if (!p.isApplicationRated()) {

            int counter = p.getApplicationRatingCounter();

            Date appRateAskDate = p.getApplicationRateAskDate();
            // The user is asked only once the current time is past the stored ask date. The next
            // ask date is saved before the dialog shows, so a dismissed dialog still counts as a
            // prompt.
            if (CalendarUtils.is1After2(CalendarUtils.now(), appRateAskDate)) {

                Date tenDays = CalendarUtils.shiftDays(CalendarUtils.now(), 10);

                // While the stored counter is 2 or less, the user is asked again in 10 days. After
                // that, the next ask is a year away.
                p.setApplicationRateAskDate(counter > 2 ? CalendarUtils.shiftYears(CalendarUtils.now(), 1) : tenDays);

                p.setApplicationRatingCounter(++counter);

				RateDialog dialog = new RateDialog();
				dialog.show(activity.getSupportFragmentManager(), "rateApp");

            }
        }
    }

    /**
     * Returns the version code of the last run app version, or 203 if it cannot be read.
     *
     * @return
     */
	public static int getLastAppCode() {
		try {
            return Integer.parseInt(ZenreLia.App.getPreferences().getLastAppVersion());
        } catch (Exception e) {
            // 203 is returned when the stored version is missing or not a number.
            return 203;
        }
	}

	public static void downloadInitialDB(MapboxMap map) {
		ZenreLia.App.getMapOfflineManager().downloadInitialDB(map);
	}

	public static void showOkAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(title);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static long getAppFilesSize(boolean target) {
		long size = 0;

		File relevantDir = null;
		// target selects the first app root dir, otherwise the second is used. If that dir isn't
		// present, the result is 0. Only the unzip and Caches subdirectories are counted.
		if (target && StorageHelper.getInstance().getAppRootDirs().length > 0) {
			relevantDir = StorageHelper.getInstance().getAppRootDirs()[0];
		} else if (!target && StorageHelper.getInstance().getAppRootDirs().length > 1) {
			relevantDir = StorageHelper.getInstance().getAppRootDirs()[1];
		}


		if (relevantDir == null) {
			return 0;
		}
		File unzip = new File(relevantDir, "unzip");
		File caches = new File(relevantDir, "Caches");

		if (unzip.exists()) {
			size = FileUtils.sizeOfDirectory(unzip);
		}
		if (caches.exists()) {
			size += FileUtils.sizeOfDirectory(caches);
		}
		return size;
	}

	public static void moveAppFiles(boolean fromTargetDirectoryToExternal) {
		// Moving needs at least two root dirs. Index 0 is the target dir and index 1 the external
		// one.
		if (StorageHelper.getInstance().getAppRootDirs().length <= 1) {
			return;
		}

		File sourceDir = fromTargetDirectoryToExternal ? StorageHelper.getInstance().getAppRootDirs()[0] : StorageHelper.getInstance().getAppRootDirs()[1];
		File destinationDir = fromTargetDirectoryToExternal ? StorageHelper.getInstance().getAppRootDirs()[1] : StorageHelper.getInstance().getAppRootDirs()[0];

		File sourceUnzip = new File(sourceDir, "unzip");
		File sourceCaches = new File(sourceDir, "Caches");

		File destinationUnzip = new File(destinationDir, "unzip");
		File destinationCaches = new File(destinationDir, "Caches");

		try {
			if (sourceUnzip.exists()) {
				FileUtils.copyDirectory(sourceUnzip, destinationUnzip);
			}

			// The delete runs only after a successful copy, because a copy failure jumps to the
			// catch and leaves the source in place. unzip and Caches are moved independently, so a
			// failure with one does not stop the other.
			FileUtils.deleteDirectory(sourceUnzip);
		} catch (IOException e) {
			// Destination dir cannot be created or copying failed
			e.printStackTrace();
		}

		try {
			if (sourceCaches.exists()) {
				FileUtils.copyDirectory(sourceCaches, destinationCaches);
			}
			FileUtils.deleteDirectory(sourceCaches);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void moveMapboxDB(boolean preferExternalStorage) {
		Context context = ZenreLia.App.getContext();
		// The old path must be read before changing the storage preference, because getCachePath
		// reflects the new setting afterwards.
		String previousCachePath = FileSource.getCachePath(context) + File.separator + "mbgl-offline.db";
		FileSource.setPreferedExternalStorage(context, preferExternalStorage);
		String currentCachePath = FileSource.getCachePath(context) + File.separator + "mbgl-offline.db";
		if (!previousCachePath.equals(currentCachePath)) {

			File pathPrevious = new File(previousCachePath);
			File pathNew = new File(currentCachePath);

			if (pathPrevious.exists()) {
				try {
					IOUtils.copyFile(pathPrevious, pathNew);
				} catch (Exception ex) {
					throw new RuntimeException("Cannot move moveMapboxDB " + preferExternalStorage + "," + "OLDPATH=" + pathPrevious + "[" + pathPrevious.exists() + "," + pathPrevious.canRead() + "," + pathPrevious.canWrite() + "," + pathPrevious.isFile() + "," + pathPrevious.length() + "]" + " NEWPATH=" + pathNew + "[" + pathNew.exists() + "," + pathNew.canRead() + "," + pathNew.canWrite() + "," + pathNew.isFile() + "," + pathNew.length() + "]" + ex.getMessage(), ex);
				}
				// The old file is deleted only after the copy succeeded; a failed copy throws
				// first. The exception message records existence, permissions, type and length of
				// both paths.
				IOUtils.deleteFileIfExists(pathPrevious);
			}
		}

	}

	public static File getOfflineDBFile() {
		Context context = ZenreLia.App.getContext();
		File cache = new File(FileSource.getCachePath(context) + File.separator + "mbgl-offline.db");
		return cache;
	}

	public static Long getDownloadedMapsSize() {
		File cache = AppUtil.getOfflineDBFile();
		Long cacheSize = cache == null ? 0 : cache.length();
		// 3 × 8 × 1024 × 1024 = 25165824 bytes are treated as the empty DB. Smaller files report
		// 0.
		long initialDbSize = 3l * 8l * 1024l * 1024l; // initial size of the offline DB
		long occupied = Math.max(0l, cacheSize - initialDbSize);
		return occupied;
	}

	public static void deleteAllCachedMaps() {
		// Delete from Map Box DB.
		try {
			Context context = ZenreLia.App.getContext();

			SQLiteDatabase dbcur = SQLiteDatabase.openDatabase(FileSource.getCachePath(context) + File.separator + "mbgl-offline.db", null, SQLiteDatabase.OPEN_READWRITE, null);
			dbcur.beginTransaction();

			try {
				// Only tiles above zoom 5 are deleted, so low-zoom overview tiles remain.
				String sql = "DELETE FROM TILES WHERE Z > 5;";

				dbcur.execSQL("PRAGMA main.auto_vacuum = 1;");
				dbcur.execSQL(sql);

				// Commit transaction
				dbcur.setTransactionSuccessful();
			} finally {
				dbcur.endTransaction();
				dbcur.close();
			}
		} catch (Exception e) {
			eu.zenrelia.Error.processException(e, "Error while updating offline DB");
		}
	}

	/**
	 * Restarts the application: schedules the launch activity via AlarmManager and kills the process.
	 *
	 * @param c
	 */
	public static void doRestart(Context c) {
		try {
			// check if the context is given
			if (c != null) {
				// fetch the packagemanager so we can get the default launch activity
				PackageManager pm = c.getPackageManager();

				// check if we got the PackageManager
				if (pm != null) {
					// create the intent with the default start activity
					Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());

					if (mStartActivity != null) {
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// create a pending intent so the application is restarted after System.exit(0) was called.
						// We use an AlarmManager to call this intent in 100ms
						int mPendingIntentId = 223344;

						// The fixed request code with FLAG_CANCEL_CURRENT replaces any pending
						// restart from an earlier call. The alarm fires after System.exit has
						// ended the process.
						PendingIntent mPendingIntent = PendingIntent
								.getActivity(c, mPendingIntentId, mStartActivity,
										PendingIntent.FLAG_CANCEL_CURRENT);

						AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

						// kill the application
						System.exit(0);
					} else {
						Log.e(TAG, "Was not able to restart application, mStartActivity null");
					}
				} else {
					Log.e(TAG, "Was not able to restart application, PM null");
				}
			} else {
				Log.e(TAG, "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Was not able to restart application");
		}
	}


	/**
	 * Forces the app to restart and opens an arbitrary activity
	 *
	 * @param context Current context
	 * @param followingIntents Intents to be fired once the app restarts (can be an empty list)
	 */
	public static void triggerRebirth(Context context, Intent... followingIntents) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putParcelableArrayListExtra(KEY_RESTART_INTENTS, new ArrayList<Parcelable>(Arrays.asList(followingIntents)));
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		// startActivity comes before the exit, so the system launches MainActivity again with the
		// follow-up intents. Passing no intents stores an empty list.
		Runtime.getRuntime().exit(0);
	}

	public static String serializeElevations(List<Integer> elevations) {
		StringBuilder sb = new StringBuilder();

		if (EmptinessChecker.isNotEmpty(elevations)) {
			for (Integer elevation : elevations) {
				// Values are comma separated without spaces, e.g. [120, 135] becomes "120,135". A
				// null or empty list gives "". A null element is written as "null".
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(elevation);
			}
		}
		return sb.toString();
	}

	public static List<Integer> deserializeElevations(String elevations) {
		List<Integer> list = new ArrayList<Integer>();
		if (StringUtils.isNotEmpty(elevations)) {

			Scanner s = new Scanner(elevations);
			s.useDelimiter(",");

			// Reading stops at the first token that isn't an int, so "120,x,135" yields [120].
			while (s.hasNextInt()) {
				list.add(s.nextInt());
			}
			s.close();
		}

		return list;
	}
}
