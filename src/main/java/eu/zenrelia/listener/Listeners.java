/*
 * Keeps a static listener list for each event type, with add, remove and fire methods that all
 * synchronize on the class. add skips a listener already present by equals, and remove drops it if
 * present. Most fire methods post one Runnable per listener to the handler from
 * ZenreLia.App.getHandler(), so callbacks run later on that handler's thread with the arguments
 * captured at fire time. The recording location, page activated and force image download fires
 * instead call listeners at once, on the caller's thread, while holding the lock.
 */
package eu.zenrelia.listener;

import android.location.Location;

import eu.zenrelia.LoginState;
import eu.zenrelia.ZenreLia;
import eu.zenrelia.TrackSyncState;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.MapType;

import java.util.ArrayList;
import java.util.List;

public class Listeners {

	/**
	 * Each list holds one event type's listeners in registration order, which is also the order in
	 * which the fire methods post or call them.
	 */
	public static final List<LoginChangeListener> loginChangeListeners = new ArrayList<LoginChangeListener>();
	public static final List<LanguagesChangeListener> languagesChangeListeners = new ArrayList<LanguagesChangeListener>();
	public static final List<TrackSyncChangeListener> trackSyncChangeListeners = new ArrayList<TrackSyncChangeListener>();
	public static final List<PremiumAccountChangeListener> premiumAccountChangeListeners = new ArrayList<PremiumAccountChangeListener>();
	public static final List<MapTypeChangeListener> mapTypeChangeListeners = new ArrayList<MapTypeChangeListener>();
	public static final List<ShowScaleBarChangeListener> showScaleBarChangeListeners = new ArrayList<ShowScaleBarChangeListener>();
	public static final List<PageChangeListener> pageChangeListeners = new ArrayList<PageChangeListener>();
	public static final List<PageDeleteListener> pageDeleteListeners = new ArrayList<PageDeleteListener>();
	public static final List<PremiumExtraExtensionListener> premiumExtraExtensionListeners = new ArrayList<PremiumExtraExtensionListener>();
	public static final List<RecordingStateListener> recordingStateListeners = new ArrayList<RecordingStateListener>();
	public static final List<RecordingLocationChangeListener> recordingLocationChangeListeners = new ArrayList<RecordingLocationChangeListener>();
	public static final List<PageActivatedListener> pageActivatedListeners = new ArrayList<PageActivatedListener>();
	public static final List<ForceDownloadImageListener> forceDownloadImageListeners = new ArrayList<ForceDownloadImageListener>();
	
	public static interface PremiumExtraExtensionListener {
		public void onExtraPremiumExtended();
	}

	public static interface PageChangeListener {
		public void onPageChanged(final long guid);
	}

	public static interface PageDeleteListener {
		public void onPageDeleted(final long guid);
	}

	public static interface LoginChangeListener {
		public void onLoginChanged(final LoginState loginState, final String msg);
	}

	public static interface LanguagesChangeListener {
		public void onLanguagesChanged(final List<Language> languages);
	}

	public static interface TrackSyncChangeListener {
		public void onTrackSyncChanged(final TrackSyncState trackSyncState, final String msg);
	}

	public static interface PremiumAccountChangeListener {
		public void onPremiumAccountChanged();
	}

	public static interface MapTypeChangeListener {
		public void onMapTypeChanged(final MapType mapType);
	}

	public static interface ShowScaleBarChangeListener {
		public void onShowScaleBarChanged(final boolean showScaleBar);
	}

	public static interface RecordingStateListener {
		public void onRecordingStateChanged();
	}

	public static interface RecordingLocationChangeListener {
		/**
		 * isGPS is forwarded exactly as the caller of fireRecordingLocationChangeListenerChanged
		 * passes it.
		 */
		public void onRecordingLocationChanged(final Location location, final boolean isGPS);
	}

	public static interface PageActivatedListener {
		public void onPageActivated();
	}
	
	public static interface ForceDownloadImageListener {
		public void onForceImageDownload();
	}

	// Listener
	public synchronized static void addPremiumExtraExtensionListener(PremiumExtraExtensionListener listener) {
		// contains compares with equals, so registering an equal listener twice keeps one entry,
		// and it is notified once per fire.
		if (!premiumExtraExtensionListeners.contains(listener)) {
			premiumExtraExtensionListeners.add(listener);
		}
	}

	public synchronized static void removePremiumExtraExtensionListener(PremiumExtraExtensionListener listener) {
		// Removes the first equal entry. Given the check in add there is at most one, and removing
		// a listener that was never added does nothing.
		premiumExtraExtensionListeners.remove(listener);
	}

	/**
	 * Only posts while holding the lock, so no listener runs inside this loop. Callbacks may add
	 * or remove listeners without disturbing it. A listener removed after posting still receives
	 * the callback already queued.
	 */
	public synchronized static void fireExtraPremiumExtended() {
		for (final PremiumExtraExtensionListener listener : premiumExtraExtensionListeners) {
			// Each listener gets its own Runnable, posted in registration order.
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onExtraPremiumExtended();
				}
			});
		}
	}

	public synchronized static void addPageChangeListeners(PageChangeListener listener) {
		if (!pageChangeListeners.contains(listener)) {
			pageChangeListeners.add(listener);
		}
	}

	public synchronized static void removePageChangeListeners(PageChangeListener listener) {
		pageChangeListeners.remove(listener);
	}

	/**
	 * guid is a final copy, so each posted callback carries the value of its own fire, even when
	 * several fires are queued.
	 */
	public synchronized static void firePageChanged(final long guid) {
		for (final PageChangeListener listener : pageChangeListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onPageChanged(guid);
				}
			});
		}
	}

	public synchronized static void addPageDeleteListeners(PageDeleteListener listener) {
		if (!pageDeleteListeners.contains(listener)) {
			pageDeleteListeners.add(listener);
		}
	}

	public synchronized static void removePageDeleteListeners(PageDeleteListener listener) {
		pageDeleteListeners.remove(listener);
	}

	public synchronized static void firePageDeleted(final long guid) {
		// Both page fires post to the same handler, so a change fired before a delete reaches
		// listeners before the delete does.
		for (final PageDeleteListener listener : pageDeleteListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onPageDeleted(guid);
				}
			});
		}
	}

	public synchronized static void addLoginChangeListeners(LoginChangeListener listener) {
		if (!loginChangeListeners.contains(listener)) {
			loginChangeListeners.add(listener);
		}
	}

	public synchronized static void removeLoginChangeListeners(LoginChangeListener listener) {
		loginChangeListeners.remove(listener);
	}

	/**
	 * loginState and msg are captured together, so a listener always sees the message that was
	 * fired with that state.
	 */
	public synchronized static void fireLoginChanged(final LoginState loginState, final String msg) {
		for (final LoginChangeListener listener : loginChangeListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onLoginChanged(loginState, msg);
				}
			});
		}
	}

	public synchronized static void addLanguagesChangeListeners(LanguagesChangeListener listener) {
		if (!languagesChangeListeners.contains(listener)) {
			languagesChangeListeners.add(listener);
		}
	}

	public synchronized static void removeLanguagesChangeListeners(LanguagesChangeListener listener) {
		languagesChangeListeners.remove(listener);
	}

	/**
	 * The list itself is captured, not a copy. Changes the caller makes to it before the queued
	 * callbacks run are visible to listeners.
	 */
	public synchronized static void fireLanguagesChanged(final List<Language> languages) {
		for (final LanguagesChangeListener listener : languagesChangeListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onLanguagesChanged(languages);
				}
			});
		}
	}

	public synchronized static void addTrackSyncChangeListeners(TrackSyncChangeListener listener) {
		if (!trackSyncChangeListeners.contains(listener)) {
			trackSyncChangeListeners.add(listener);
		}
	}

	public synchronized static void removeTrackSyncChangeListeners(TrackSyncChangeListener listener) {
		trackSyncChangeListeners.remove(listener);
	}

	/**
	 * Same posting pattern as fireLoginChanged, pairing a TrackSyncState with its message.
	 */
	public synchronized static void fireTrackSyncChanged(final TrackSyncState trackSyncState, final String msg) {
		for (final TrackSyncChangeListener listener : trackSyncChangeListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onTrackSyncChanged(trackSyncState, msg);
				}
			});
		}
	}

	public synchronized static void addPremiumAccountChangeListeners(PremiumAccountChangeListener listener) {
		if (!premiumAccountChangeListeners.contains(listener)) {
			premiumAccountChangeListeners.add(listener);
		}
	}

	public synchronized static void removePremiumAccountChangeListeners(PremiumAccountChangeListener listener) {
		premiumAccountChangeListeners.remove(listener);
	}

	/**
	 * No payload is passed, so the callback carries only the fact that the event was fired.
	 */
	public synchronized static void firePremiumAccountChanged() {
		for (final PremiumAccountChangeListener listener : premiumAccountChangeListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onPremiumAccountChanged();
				}
			});
		}
	}

	public synchronized static void addMapTypeChangeListeners(MapTypeChangeListener listener) {
		if (!mapTypeChangeListeners.contains(listener)) {
			mapTypeChangeListeners.add(listener);
		}
	}

	public synchronized static void removeMapTypeChangeListeners(MapTypeChangeListener listener) {
		mapTypeChangeListeners.remove(listener);
	}

	/**
	 * Each queued callback holds the mapType of its own fire, so several quick changes reach
	 * listeners one by one, in fire order.
	 */
	public synchronized static void fireMapTypeChanged(final MapType mapType) {
		for (final MapTypeChangeListener listener : mapTypeChangeListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onMapTypeChanged(mapType);
				}
			});
		}
	}

	public synchronized static void addShowScaleBarChangeListeners(ShowScaleBarChangeListener listener) {
		if (!showScaleBarChangeListeners.contains(listener)) {
			showScaleBarChangeListeners.add(listener);
		}
	}

	public synchronized static void removeShowScaleBarChangeListeners(ShowScaleBarChangeListener listener) {
		showScaleBarChangeListeners.remove(listener);
	}

	/**
	 * show is captured per fire. Two quick fires queue two callbacks, and listeners see both
	 * values in order rather than only the last.
	 */
	public synchronized static void fireShowScaleBarChanged(final boolean show) {
		for (final ShowScaleBarChangeListener listener : showScaleBarChangeListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onShowScaleBarChanged(show);
				}
			});
		}
	}

	public synchronized static void addRecordingStateListener(RecordingStateListener listener) {
		if (!recordingStateListeners.contains(listener)) {
			recordingStateListeners.add(listener);
		}
	}

	public synchronized static void removeRecordingStateListener(RecordingStateListener listener) {
		recordingStateListeners.remove(listener);
	}

	/**
	 * Posted like the other no-payload fires, so a listener reading recording state in its
	 * callback sees the state as of when the callback runs, not when it was fired.
	 */
	public synchronized static void fireRecordingStateListenerChanged() {
		for (final RecordingStateListener listener : recordingStateListeners) {
			ZenreLia.App.getHandler().post(new Runnable() {
				@Override
				public void run() {
					listener.onRecordingStateChanged();
				}
			});
		}
	}

	public synchronized static void addRecordingLocationChangeListener(RecordingLocationChangeListener listener) {
		// Registrations here are read by a fire that iterates over a copy, so an add made from
		// inside a callback takes effect from the next fire.
		if (!recordingLocationChangeListeners.contains(listener)) {
			recordingLocationChangeListeners.add(listener);
		}
	}

	public synchronized static void removeRecordingLocationChangeListener(RecordingLocationChangeListener listener) {
		recordingLocationChangeListeners.remove(listener);
	}

	public synchronized static void fireRecordingLocationChangeListenerChanged(final Location location, final boolean isGPS) {
		// Unlike most fire methods, listeners are called directly on the calling thread while the
		// class lock is held. The loop runs over a copy, so a callback that adds or removes a
		// listener of this type re-enters the lock without disturbing it. A callback that waits on
		// another thread calling any method here deadlocks.
		for (final RecordingLocationChangeListener listener : new ArrayList<RecordingLocationChangeListener>(recordingLocationChangeListeners)) {
			// Every listener receives the same Location instance, so a listener that changes it
			// affects those called after it.
			listener.onRecordingLocationChanged(location, isGPS);
		}
	}

	public synchronized static void addPageActivatedListener(PageActivatedListener listener) {
		// Listeners registered here are later called directly under the class lock by
		// firePageActivatedListenerChanged, not posted.
		if (!pageActivatedListeners.contains(listener)) {
			pageActivatedListeners.add(listener);
		}
	}

	public synchronized static void removePageActivatedListener(PageActivatedListener listener) {
		pageActivatedListeners.remove(listener);
	}

	public synchronized static void firePageActivatedListenerChanged() {
		// Called directly under the lock, like fireRecordingLocationChangeListenerChanged, but over
		// the list itself: a callback that adds or removes a listener of this type changes the list
		// mid-iteration, and one that waits on another thread calling here deadlocks.
		for (final PageActivatedListener listener : pageActivatedListeners) {
			// TODO nebylo by lepsi posilat guid/PageActivatedListener activated
			// page???
			listener.onPageActivated();
		}
	}
	
	
	public synchronized static void addForceDownloadImageListener(ForceDownloadImageListener listener) {
		if (!forceDownloadImageListeners.contains(listener)) {
			forceDownloadImageListeners.add(listener);
		}
	}

	public synchronized static void removeForceDownloadImageListener(ForceDownloadImageListener listener) {
		forceDownloadImageListeners.remove(listener);
	}

	/**
	 * Like firePageActivatedListenerChanged, listeners run on the caller's thread under the class
	 * lock and over the live list. A callback that registers or unregisters one of these listeners
	 * changes the list mid-loop.
	 */
	public synchronized static void fireForceDownloadImageListenerChanged() {
		for (final ForceDownloadImageListener listener : forceDownloadImageListeners) {
			listener.onForceImageDownload();
		}
	}
}
