/*
 * Serves as the process-wide, class-synchronized entry point for recording. It keeps an in-memory
 * RecordedTrack that mirrors what the service writes to the recording file. checkRecordedTrack
 * lazily restores the in-progress flag from preferences and, if recording, the track from that
 * file, so state survives a process restart. Each manipulator updates the in-memory track first,
 * then sends the matching intent to RecordingForegroundService2, then notifies the recording state
 * listeners. onLocationUpdate adds points to the track and keeps the latest speed with its
 * timestamp.
 */
package eu.zenrelia.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.listener.Listeners;

public class RecordingManager {

    private static final String TAG = RecordingManager.class.getSimpleName();

    /**
     * The private file name shared with the service for writing and replaying a recording.
     */
    public static final String RECORDING_FILE_NAME = "recorded-track.txt";

    /**
     * Maximum accepted fix accuracy in metres.
     */
    public static final int LOCATION_ACCURACY = 20;

    /**
     * Minimum distance in metres between persisted fixes.
     */
    public static final int LOCATION_QUANTUM = 10;

    protected static final int START_RECORDING = 1;

    protected static final int STOP_RECORDING = 2;

    protected static final int LOCATION_UPDATE = 3;

    protected static final int ADD_POI = 4;

    protected static final int PAUSE_RECORDING = 5;

    protected static final int RESUME_RECORDING = 6;

    /**
     * null means the flag has not yet been read from preferences.
     */
    private static volatile Boolean recordingInProgress = null;

    private static volatile Float currentSpeed;

    private static volatile long currentSpeedTimestamp;

    private static RecordedTrack recordedTrack;

    /**
     * When no recording is in progress, recordedTrack stays null, which is why some getters check
     * it for null.
     */
    private static void checkRecordedTrack() {
        if (recordingInProgress == null) {
            recordingInProgress = ZenreLia.App.getPreferences().isRecordingInProgress();
        }

        if (recordingInProgress && recordedTrack == null) {
            recordedTrack = RecordingForegroundService2.readRecordingFile(ZenreLia.App.getContext());
            if (recordedTrack == null) {
                recordedTrack = new RecordedTrack();
            }
        }
    }

    /////////////////
    // MANIPULATORS
    /////////////////

    synchronized public static void startRecording(Context context) {
        AnalyticsHelper.logRecordingStartSuccess();
        recordingInProgress = true;
        ZenreLia.App.getPreferences().setRecordingInProgress(recordingInProgress);
        recordedTrack = new RecordedTrack();
        // The track starts with a segment at the caller's clock, while the service writes its own
        // START line. A later file replay therefore uses the service's time.
        recordedTrack.clear();
        recordedTrack.createSegment(System.currentTimeMillis());
        RecordingForegroundService2.startRecording(context);
        Listeners.fireRecordingStateListenerChanged();
    }

    synchronized public static void stopRecording(Context context) {
        // The check runs before the flag is cleared, so the track is loaded while it still reads
        // as in progress.
        checkRecordedTrack();
        recordingInProgress = false;
        ZenreLia.App.getPreferences().setRecordingInProgress(recordingInProgress);

        recordedTrack.closeSegment(System.currentTimeMillis(), false);
        RecordingForegroundService2.stopRecording(context);
        Listeners.fireRecordingStateListenerChanged();
    }

    synchronized public static void pauseRecording(Context context) {
        AnalyticsHelper.logRecordingPause();

        checkRecordedTrack();
        recordedTrack.closeSegment(System.currentTimeMillis(), true);
        RecordingForegroundService2.pauseRecording(context);
        Listeners.fireRecordingStateListenerChanged();
    }

    synchronized public static void resumeRecording(Context context) {
        AnalyticsHelper.logRecordingResume();

        checkRecordedTrack();
        long currentTime = System.currentTimeMillis();
        // Mirrors the RESUME replay in readRecordingFile: close anything still open, then start a
        // new segment at the same time.
        recordedTrack.closeSegment(currentTime, false);
        recordedTrack.createSegment(currentTime);
        RecordingForegroundService2.resumeRecording(context);
        Listeners.fireRecordingStateListenerChanged();
    }

    /**
     * Leaves the in-memory track unchanged; the POI id reaches a RecordedTrack only when the file
     * is replayed.
     */
    public static void addPoi(final Context context, long poiGuid, PageType type) {
        if (type == PageType.CUSTOM_PHOTO_POI) {
            AnalyticsHelper.logRecordingAddPhotoPoi();
        }
        else if (type == PageType.CUSTOM_TEXT_POI) {
            AnalyticsHelper.logRecordingAddTextPoi();
        }
        Intent intent = RecordingForegroundService2.createIntent(context, ADD_POI);
        intent.putExtra("poiGuid", poiGuid);
        context.startService(intent);
    }

    ////////////////
    // PREDICATES
    ////////////////

    synchronized public static boolean isRecordingInProgress() {
        checkRecordedTrack();
        return recordingInProgress;
    }

    synchronized public static boolean isRecordingInPause() {
        checkRecordedTrack();
        // The && stops before recordedTrack is used when no recording is running and the track may
        // still be null.
        return recordingInProgress && recordedTrack.isPaused();
    }

    ///////////
    // GETERS
    ///////////

    synchronized public static long getRecordingDuration() {
        checkRecordedTrack();
        return recordingInProgress ? recordedTrack.getTotalDuration() : 0;
    }

    synchronized public static float getTotalDistance() {
        checkRecordedTrack();
        return recordingInProgress ? (float) recordedTrack.getTotalDistance() : 0f;
    }

    synchronized public static int getLocationUpdateCounts() {
        checkRecordedTrack();
        return recordedTrack != null ? recordedTrack.getPointsCount() : 0;
    }

    synchronized public static void onLocationUpdate(Location location, Float speed) {

        currentSpeed = speed;
        currentSpeedTimestamp = System.currentTimeMillis();

        checkRecordedTrack();
        if (recordedTrack != null) {
            Gpx.GpxTrekPoint point = new Gpx.GpxTrekPoint();
            point.setLatitude(location.getLatitude());
            point.setLongitude(location.getLongitude());
            point.setEle(location.getAltitude());
            point.setTimestamp(location.getTime());
            // A size of 1 tells listeners that this is the first point of a new segment. During a
            // pause the size is 0, the point is dropped, and listeners are still notified.
            int size = recordedTrack.addGpxPoint(point);
            Listeners.fireRecordingLocationChangeListenerChanged(location, size == 1);
        }
    }

    synchronized public static void logEvent(String event) {
    }

    public static Float getCurrentSpeed() {
        return currentSpeed;
    }

    public static long getCurrentSpeedTimestamp() {
        return currentSpeedTimestamp;
    }

    /**
     * Speed counts as stale once it is more than 10 s old; a speed never set has timestamp 0 and
     * so always reads as expired.
     */
    public static boolean isCurrentSpeedExpired() {
        long elapsedTime = System.currentTimeMillis() - currentSpeedTimestamp;
        return elapsedTime > 10 * 1000;
    }
}
