/*
 * Persists the app's settings and recording state in Android SharedPreferences through the
 * AbstractPreferences base, with one string key constant per setting and a getter/setter pair for
 * each. Locations and map coordinates are stored as separate float entries that share a key
 * prefix. getLocation and getLatLng rebuild objects only when every component key exists, while
 * setLocation and setLatLng write or remove those components together in one commit. Languages are
 * kept as one comma-joined string; getLanguages seeds it from the device locale when nothing
 * usable is stored, and that seeding, like setLanguages, notifies Listeners. getMapType calls
 * getLanguages, so reading the map type can itself write the language entry.
 */
package eu.zenrelia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.mapbox.mapboxsdk.geometry.LatLng;

import cz.eternal.preferences.AbstractPreferences;
import cz.eternal.util.CalendarUtils;

import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.MapType;
import eu.zenrelia.listener.Listeners;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Settings are read through getBoolean, getLong, getInteger or getString with a default chosen at
 * each call, so a missing key yields that default. Most flags default to false, while the intro
 * flag defaults to true.
 */
public class Preferences extends AbstractPreferences
{
	/**
	 * The key values are what is stored on the device, so changing a value here leaves data
	 * already saved under the old name unreachable.
	 */
	public static final String SHOULD_ANNOUNCE_PREMIUM_TRIAL = "SHOULD_ANNOUNCE_PREMIUM_TRIAL";
	public static final String PREMIUM_TRIAL_ANNOUNCED = "PREMIUM_TRIAL_ANNOUNCED";
	public static final String PREMIUM_EXPIRED_ANNOUNCED = "PREMIUM_EXPIRED_ANNOUNCED";
	public static final String PREMIUM_EXPIRING_ANNOUNCED = "PREMIUM_EXPIRING_ANNOUNCED";
	public static final String RECORDING_START_TIME = "RECORDING_START_TIME";
	public static final String PAUSE_START_TIME = "PAUSE_START_TIME";
	public static final String RECORDING_IN_PROGRESS = "RECORDING_IN_PROGRESS";
	public static final String RECORDING_IN_PAUSE = "RECORDING_IN_PAUSE";
	/**
	 * Used as a prefix: the stored entries are this name plus "_lat", "_lon" and "_alt".
	 */
	public static final String RECORDING_LAST_PERSISTED_LOCATION = "RECORDING_LAST_PERSISTED_LOCATION";
	public static final String RECORDING_LAST_LOCATION = "RECORDING_LAST_LOCATION";
	public static final String MAP_TYPE = "MAP_TYPE";
	public static final String LANGUAGES = "LANGUAGES";
	public static final String LAST_APP_VERSION = "LAST_APP_VERSION";
	public static final String DATE_INSTALLATION = "DATE_INSTALLATION";
	public static final String PREFER_EXTERNAL_STORAGE = "PREFER_EXTERNAL_STORAGE";
	public static final String PREMIUM_TRIAL_DAYS = "PREMIUM_TRIAL_DAYS";
	public static final String LAST_ZOOM = "LAST_ZOOM";
	/**
	 * Used as a prefix for the "_lat" and "_lon" entries only.
	 */
	public static final String LAST_MAP_LOCATION = "LAST_MAP_LOCATION";
	public static final String SHOW_SCALE = "SHOW_SCALE";
	public static final String SHOW_INTRO = "SHOW_INTRO";
	public static final String OFFLINE_MODE = "OFFLINE_MODE";
	public static final String APPLICATION_RATING_COUNTER = "APPLICATION_RATING_COUNTER";
	public static final String APPLICATION_RATED = "APPLICATION_RATED";
	public static final String APPLICATION_RATING_ASK_DATE = "APPLICATION_RATING_ASK_DATE";
	public static final String REPLACED_OFFLINE_DB_WITH_NEW_VERSION = "REPLACED_OFFLINE_DB_WITH_NEW_VERSION";
	public static final String UPDATE_NOTIFICATION_TEXT = "UPDATE_NOTIFICATION_TEXT";
	public static final String UPDATE_NOTIFICATION_TITLE = "UPDATE_NOTIFICATION_TITLE";
	public static final String UPDATE_NOTIFICATION_BUILD_VERSION = "UPDATE_NOTIFICATION_BUILD_VERSION";
	public static final String SYNC_IN_PROGRESS = "SYNC_IN_PROGRESS";

	public Preferences(Context context)
	{
		super(context);
	}

	/**
	 * Reads straight from the underlying SharedPreferences, which throws ClassCastException if the
	 * key holds a value of another type.
	 */
	public float getFloat(String key, float defaultValue)
	{
		return getPreferences().getFloat(key, defaultValue);
	}

	public void putFloat(String key, float value)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putFloat(key, value);
		// commit writes to storage synchronously, so a caller on the main thread waits until the
		// write finishes; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Rebuilds a Location from three float entries under the prefix and returns null unless all
	 * three exist, so a partly written set counts as absent. The result has the provider name "me"
	 * and only latitude, longitude and altitude set.
	 */
	public Location getLocation(String prefix)
	{
		Location location = new Location("me");
		final SharedPreferences preferences = getPreferences();
		if (preferences.contains(prefix + "_lat") && preferences.contains(prefix + "_lon") && preferences.contains(prefix + "_alt"))
		{
			location.setLatitude(getFloat(prefix + "_lat", 0f));
			location.setLongitude(getFloat(prefix + "_lon", 0f));
			location.setAltitude(getFloat(prefix + "_alt", 0f));
		}
		else
		{
			location = null;
		}
		return location;
	}

	/**
	 * Coordinates are narrowed to float before storing, so only about seven significant digits
	 * survive a round trip. Passing null removes all three entries, and getLocation then reports
	 * null.
	 */
	public void setLocation(String prefix, Location location)
	{
		final SharedPreferences.Editor editor = getEditor();
		if (location != null)
		{
			editor.putFloat(prefix + "_lat", (float) location.getLatitude());
			editor.putFloat(prefix + "_lon", (float) location.getLongitude());
			editor.putFloat(prefix + "_alt", (float) location.getAltitude());
		}
		else
		{
			editor.remove(prefix + "_lat");
			editor.remove(prefix + "_lon");
			editor.remove(prefix + "_alt");
		}
		editor.commit();
	}

	/**
	 * Like getLocation but needs only the _lat and _lon entries, so a prefix written by
	 * setLocation can also be read here; returns null when either entry is missing.
	 */
	public LatLng getLatLng(String prefix)
	{
		LatLng latLng = null;
		final SharedPreferences preferences = getPreferences();
		if (preferences.contains(prefix + "_lat") && preferences.contains(prefix + "_lon"))
		{
			latLng = new LatLng(getFloat(prefix + "_lat", 0f), getFloat(prefix + "_lon", 0f));
		}
		return latLng;
	}

	/**
	 * Null removes both entries; an _alt entry written by setLocation under the same prefix is
	 * left untouched.
	 */
	public void setLatLng(String prefix, LatLng latLng)
	{
		final SharedPreferences.Editor editor = getEditor();
		if (latLng != null)
		{
			editor.putFloat(prefix + "_lat", (float) latLng.getLatitude());
			editor.putFloat(prefix + "_lon", (float) latLng.getLongitude());
		}
		else
		{
			editor.remove(prefix + "_lat");
			editor.remove(prefix + "_lon");
		}
		editor.commit();
	}

	public boolean isOfflineMode()
	{
		return getBoolean(OFFLINE_MODE, false);
	}

	public void setOfflineMode(final boolean offline)
	{
		putBoolean(OFFLINE_MODE, offline);
	}

	public boolean isShouldAnnounceExtendedTrial()
	{
		return getBoolean(SHOULD_ANNOUNCE_PREMIUM_TRIAL, false);
	}

	public void setShouldAnnounceExtendedTrial(final boolean forOrNot)
	{
		putBoolean(SHOULD_ANNOUNCE_PREMIUM_TRIAL, forOrNot);
	}

	public boolean isExtendedTrialAnnounced()
	{
		return getBoolean(PREMIUM_TRIAL_ANNOUNCED, false);
	}

	public void setExtendedTrialAnnounced(boolean forOrNot)
	{
		putBoolean(PREMIUM_TRIAL_ANNOUNCED, forOrNot);
	}

	public long getRecordingStart(long defaultTime)
	{
		return getLong(RECORDING_START_TIME, defaultTime);
	}

	public void setRecordingStart(long timeInMillis)
	{
		putLong(RECORDING_START_TIME, timeInMillis);
	}

	public long getPauseStart(long defaultTime)
	{
		return getLong(PAUSE_START_TIME, defaultTime);
	}

	public void setPauseStart(long timeInMillis)
	{
		putLong(PAUSE_START_TIME, timeInMillis);
	}

	/**
	 * RECORDING_IN_PROGRESS and RECORDING_IN_PAUSE are separate entries, and nothing here keeps
	 * them consistent with each other or with the start and pause times.
	 */
	public boolean isRecordingInProgress()
	{
		return getBoolean(RECORDING_IN_PROGRESS, false);
	}

	public void setRecordingInProgress(boolean forOrNot)
	{
		putBoolean(RECORDING_IN_PROGRESS, forOrNot);
	}

	public boolean isRecordingInPause()
	{
		return getBoolean(RECORDING_IN_PAUSE, false);
	}

	public void setRecordingInPause(boolean forOrNot)
	{
		putBoolean(RECORDING_IN_PAUSE, forOrNot);
	}

	public boolean isShowScale()
	{
		return getBoolean(SHOW_SCALE, false);
	}

	public void setShowScale(boolean forOrNot)
	{
		putBoolean(SHOW_SCALE, forOrNot);

	}

	/**
	 * Defaults to true, unlike the other flags, so the intro counts as due until something stores
	 * false.
	 */
	public boolean isShowIntro()
	{
		return getBoolean(SHOW_INTRO, true);
	}

	public void setShowIntro(boolean forOrNot)
	{
		putBoolean(SHOW_INTRO, forOrNot);

	}

	public Location getLastPersistedLocation()
	{
		return getLocation(RECORDING_LAST_PERSISTED_LOCATION);
	}

	public void setLastPersistedLocation(Location lastLocation)
	{
		setLocation(RECORDING_LAST_PERSISTED_LOCATION, lastLocation);
	}

	public Location getLastLocation()
	{
		return getLocation(RECORDING_LAST_LOCATION);
	}

	public void setLastLocation(Location lastLocation)
	{
		setLocation(RECORDING_LAST_LOCATION, lastLocation);
	}

	/**
	 * The stored code is decoded with MapType.fromCode. A stored SHOCART is reported as TOURIST
	 * unless the language list holds CS or SK, and the stored value is left unchanged. Because
	 * getLanguages may persist a default list and fire the listener, this getter can have those
	 * side effects.
	 */
	public MapType getMapType()
	{
		MapType defaultType = MapType.fromCode(getString(MAP_TYPE));
		if (defaultType == MapType.SHOCART)
		{
			if (!Language.containsAtLeastOne(getLanguages(), Language.CS, Language.SK))
			{
				defaultType = MapType.TOURIST;
			}
		}
		return defaultType;
	}

	/**
	 * Stores the type's code, so getMapType must decode it with MapType.fromCode.
	 */
	public void setMapType(MapType mapType)
	{
		putString(MAP_TYPE, mapType.getCode());
	}

	/**
	 * Splits the stored chain on commas and keeps, in stored order, each piece that
	 * Language.fromStringCode recognises, dropping the rest.
	 */
	public List<Language> getLanguages()
	{
		List<Language> langs = new ArrayList<Language>();
		final String commaChain = getString(LANGUAGES, "");
		final String[] split = commaChain.split(",");
		if (split != null)
		{
			for (String string : split)
			{
				final Language lang = Language.fromStringCode(string, null);
				if (lang != null)
				{
					langs.add(lang);
				}
			}
		}
		// With nothing usable, falls back to the device locale's language, or CS when that
		// language is not recognised. The fallback is saved through setLanguages, so later reads
		// find it, and that call also fires fireLanguagesChanged from inside this getter.
		if (langs.isEmpty())
		{
			langs.add(Language.fromStringCode(Locale.getDefault().getLanguage(), Language.CS));
			setLanguages(langs);
		}
		return langs;
	}

	public void setLanguages(List<Language> languages)
	{
		// Joins each language's string code with commas and no trailing separator, so two
		// languages with codes p and q become "p,q". A null or empty list stores an empty string,
		// and the listener then receives the same list, which may be null.
		final StringBuilder commaChain = new StringBuilder();
		if (languages != null)
		{
			for (Language lang : languages)
			{
				if (commaChain.length() > 0)
				{
					commaChain.append(",");
				}
				commaChain.append(lang.getStringCode());
			}
		}
		putString(LANGUAGES, commaChain.toString());
		Listeners.fireLanguagesChanged(languages);
	}

	public String getLastAppVersion()
	{
		return getString(LAST_APP_VERSION);
	}

	public void putLastAppVersion(String version)
	{
		putString(LAST_APP_VERSION, version);
	}

	public Date getDateInstallation()
	{
		Date dateInstalation = null;
		// getLong is called without a default, and a null result means nothing is stored, in which
		// case this method returns null.
		Long tempInstall = getLong(DATE_INSTALLATION);
		if (tempInstall != null)
		{
			// The stored milliseconds are turned into a Date and passed through
			// CalendarUtils.dayStart before being returned.
			dateInstalation = CalendarUtils.dayStart(new Date(tempInstall));
		}
		return dateInstalation;
	}

	public void setDateInstallation(Date installDate)
	{
		// installDate must be non-null, because getTime is called on it to get the stored
		// milliseconds.
		putLong(DATE_INSTALLATION, installDate.getTime());
	}

	public boolean isPreferredExternalStorage()
	{
		return getBoolean(PREFER_EXTERNAL_STORAGE, false);
	}

	public void setPreferredExternalStorage(boolean preferred)
	{
		putBoolean(PREFER_EXTERNAL_STORAGE, preferred);
	}

	public int getPremiumTrialDays(int defaultDays)
	{
		return getInteger(PREMIUM_TRIAL_DAYS, defaultDays);
	}

	public void setPremiumTrialDays(int days)
	{
		putInteger(PREMIUM_TRIAL_DAYS, days);
	}

	public void setLastMapLatLng(LatLng latlng)
	{
		setLatLng(LAST_MAP_LOCATION, latlng);
	}

	public LatLng getLastMapLatLng()
	{
		return getLatLng(LAST_MAP_LOCATION);
	}

	/**
	 * The zoom is kept as a float and widened to double on return, so the caller's default is also
	 * a float.
	 */
	public double getLastZoom(float defaultZoom)
	{
		return getFloat(LAST_ZOOM, defaultZoom);
	}

	/**
	 * A null zoom is ignored and leaves the stored value as it was; any other zoom is narrowed to
	 * float.
	 */
	public void setLastZoom(Double zoom)
	{
		if (zoom != null)
		{
			putFloat(LAST_ZOOM, zoom.floatValue());
		}
	}

	public boolean isPremiumExpiredAnnounced()
	{
		return getBoolean(PREMIUM_EXPIRED_ANNOUNCED, false);
	}

	public void setPremiumExpiredAnnounced(boolean isAnnounced)
	{
		putBoolean(PREMIUM_EXPIRED_ANNOUNCED, isAnnounced);
	}

	public boolean isPremiumExpiringAnnounced()
	{
		return getBoolean(PREMIUM_EXPIRING_ANNOUNCED, false);
	}

	public void setPremiumExpiringAnnounced(boolean isAnnounced)
	{
		putBoolean(PREMIUM_EXPIRING_ANNOUNCED, isAnnounced);
	}

	public boolean isApplicationRated()
	{
		return getBoolean(APPLICATION_RATED, false);
	}

	public void setApplicationRated(boolean rated)
	{
		putBoolean(APPLICATION_RATED, rated);
	}

	public int getApplicationRatingCounter()
	{
		return getInteger(APPLICATION_RATING_COUNTER, 0);
	}

	public void setApplicationRatingCounter(int counter)
	{
		putInteger(APPLICATION_RATING_COUNTER, counter);
	}

	public Date getApplicationRateAskDate()
	{
		Date askDate = null;
		// Follows the same pattern as getDateInstallation: returns null when nothing is stored,
		// otherwise the stored time after CalendarUtils.dayStart.
		Long askMillis = getLong(APPLICATION_RATING_ASK_DATE);
		if (askMillis != null)
		{
			askDate = CalendarUtils.dayStart(new Date(askMillis));
		}
		return askDate;
	}

	public void setApplicationRateAskDate(Date askDate)
	{
		// askDate must be non-null, because getTime is called on it.
		putLong(APPLICATION_RATING_ASK_DATE, askDate.getTime());
	}

	public boolean isReplacedOfflineDBWithNewVersion()
	{
		return getBoolean(REPLACED_OFFLINE_DB_WITH_NEW_VERSION, false);
	}

	public void setReplacedOfflineDBWithNewVersion(boolean isNewVersionAnnounced)
	{
		// set default zoom
		if (isNewVersionAnnounced)
		{
			// Only the true case resets the zoom; afterwards getLastZoom returns 4.0 whatever
			// default it is given, and false just clears the flag.
			setLastZoom(4.0);
		}
		putBoolean(REPLACED_OFFLINE_DB_WITH_NEW_VERSION, isNewVersionAnnounced);
	}

	public String getUpdateNotificationText()
	{
		return getString(UPDATE_NOTIFICATION_TEXT);
	}

	public void setUpdateNotificationText(String notificationText)
	{
		putString(UPDATE_NOTIFICATION_TEXT, notificationText);
	}

	public String getUpdateNotificationTitle()
	{
		return getString(UPDATE_NOTIFICATION_TITLE);
	}

	public void setUpdateNotificationTitle(String notificationTitle)
	{
		putString(UPDATE_NOTIFICATION_TITLE, notificationTitle);
	}

	public int getUpdateNotificationBuildVersion()
	{
		// Returns 0 when no build version has been recorded.
		return getInteger(UPDATE_NOTIFICATION_BUILD_VERSION, 0);
	}

	public void setUpdateNotificationBuildVersion(int buildVersion)
	{
		putInteger(UPDATE_NOTIFICATION_BUILD_VERSION, buildVersion);
	}

	public boolean getSyncInProgress()
	{
		// The flag is persisted like the others, so it survives a process restart until it is
		// explicitly set to false.
		return getBoolean(SYNC_IN_PROGRESS, false);
	}

	public void setSyncInProgress(boolean inProgress)
	{
		putBoolean(SYNC_IN_PROGRESS, inProgress);
	}

}
