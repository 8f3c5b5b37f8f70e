/*
 * Runs as a foreground service that holds a partial wake lock and receives fused location updates.
 * It appends each recording event as one line to a private text file: START, PAUSE, RESUME, STOP
 * and POI lines carry a time or id, and point lines are latitude#longitude#altitude#time. The
 * operation extra on each start intent selects the action. Pausing disconnects the location
 * client, resuming reconnects it, and onConnected registers for updates only while the service is
 * active. Accepted fixes are also broadcast to LocationChangeReceiver. readRecordingFile replays
 * the file into a RecordedTrack, which is how both onCreate and RecordingManager recover state.
 */
package eu.zenrelia.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import cz.eternal.util.IOUtils;
import cz.eternal.util.Toasts;

import eu.zenrelia.MainActivity;
import eu.zenrelia.R;
import eu.zenrelia.gpx.Gpx;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class RecordingForegroundService2 extends Service  implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    // Update interval in milli second
    private static final int UPDATE_INTERVAL = 10000;

    // Theoretical Fastest update interval in milli second
    private static final int FASTEST_INTERVAL = 5000;

    // Displacement in meters
    private static final int DISPLACEMENT = 25;

    private static final String TAG = RecordingForegroundService2.class.getSimpleName();

    /**
     * The English symbols force a '.' decimal point and the pattern has no grouping, so the output
     * never contains '#' and parses back with Double.parseDouble. For example, 50.0875 is written
     * as "50.087500".
     */
    private static final DecimalFormat FORMATTER = new DecimalFormat("###0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
    private static final int ONGOING_NOTIFICATION_ID = 94328;

    private GoogleApiClient googleApiClient;

    /**
     * The last fix written to the file; it starts as null, so the first accepted fix after
     * creation is always saved.
     */
    private Location lastPersistedLocation;

    private NotificationCompat.Builder builder;

    /**
     * Cleared in onDestroy, so a connection that completes afterwards disconnects instead of
     * registering for updates.
     */
    private boolean active;

    private PowerManager.WakeLock wakeLock;

    /**
     * Mirrors the recorded pause state; onLocationChanged ignores fixes while it is true.
     */
    private boolean pause;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound; it is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.active = true;
        this.pause = false;

        Log.i(TAG, "Creating RFS");

        RecordingManager.logEvent("RFS.onCreate");

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off; it is released in
        // onDestroy.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RecordingService");
        this.wakeLock.acquire();

        Notification notification = createNotification();
        // Foreground status with an ongoing notification must come before location work starts.
        startForeground(ONGOING_NOTIFICATION_ID, notification);

        this.googleApiClient = createClient();
        this.googleApiClient.connect();
        // After the process is restarted, the pause flag is rebuilt from the last PAUSE, RESUME or
        // STOP line in the file.
        RecordedTrack recordedTrack = readRecordingFile(this);
        if (recordedTrack != null) {
            this.pause = recordedTrack.isPaused();
        }
    }

    private Notification createNotification() {
        Intent notificationIntent = MainActivity.intentShowRecording(this);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent rather than
        // keeping stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.service_recording_notification_line1))
                .setContentText(getString(R.string.service_recording_notification_line2))
                .setSmallIcon(R.drawable.notification_logo)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationUtils.handleRecordingChannel(this, builder);
        return builder.build();
    }

    private void disconnect() {
        try {
            Log.i(TAG, "Disconneting client [connected=" + this.googleApiClient.isConnected() + "]");
            if (this.googleApiClient.isConnected()) {
                Log.i(TAG, "Unregistering for location updates");
                // Updates are removed while the client is still connected. Any exception is only
                // logged, so a failed disconnect never stops the pause or destroy path that called
                // it.
                LocationServices.FusedLocationApi.removeLocationUpdates(this.googleApiClient, this);
                Log.i(TAG, "Disconneting client");
                this.googleApiClient.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while disconnection client");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        RecordingManager.logEvent("RFS.onConnected()");

        // Requests high-accuracy fixes using the interval, fastest interval and displacement
        // constants above.
        if (this.active) {
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
            Log.i(TAG, "Registering for connection updates");
            LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, mLocationRequest, this);
        } else {
            disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        RecordingManager.logEvent("RFS.onConnectionSuspended(" + cause + ")");

        // Reconnects only while the service is alive and the client reports itself disconnected.
        if (this.active && !this.googleApiClient.isConnected()) {
            this.googleApiClient.connect();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {

        RecordingManager.logEvent("RFS.onStart");

        // An intent without an operation extra is treated as START_RECORDING.
        int operation = intent.getIntExtra("operation", RecordingManager.START_RECORDING);
        long currentTime = System.currentTimeMillis();
        if (operation == RecordingManager.ADD_POI) {
            onPoiAdd(intent);
        } else if (operation == RecordingManager.START_RECORDING) {
            Log.i(TAG,"START_RECORDING");
            this.pause = false;
            // Deleting first makes START the opening line of a fresh file, so earlier recordings
            // do not leak into the replay.
            deleteFile(RecordingManager.RECORDING_FILE_NAME);

            persistLines(this, "START:" + currentTime);
        } else if (operation == RecordingManager.PAUSE_RECORDING) {
            Log.i(TAG,"PAUSE_RECORDING" + " [connected=" + this.googleApiClient.isConnected() + "]");
            this.pause = true;

            // The PAUSE line is written before the client disconnects, so no fix can be persisted
            // after the pause time.
            persistLines(this, "PAUSE:" + currentTime);
            disconnect();
        } else if (operation == RecordingManager.RESUME_RECORDING) {
            Log.i(TAG,"RESUME_RECORDING" + " " + this.googleApiClient.isConnected());
            this.pause = false;

            persistLines(this, "RESUME:" + currentTime);
            // Reconnecting leads to onConnected, which registers for location updates again.
            if (!this.googleApiClient.isConnected()) {
                this.googleApiClient.connect();
            }
        }
        else if (operation == RecordingManager.STOP_RECORDING) {
            Log.i(TAG, "STOP_RECORDING ");
            this.pause = false;
            persistLines(this, "STOP:" + currentTime);
            // The file, including the STOP line just appended, is removed before the service stops
            // itself, so a later read yields an empty track.
            boolean deleted = deleteFile(RecordingManager.RECORDING_FILE_NAME);
            Log.i(TAG,"FILE DELETED " + deleted);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system restarts the service and redelivers the last
        // intent. Its operation already reached the file, so it is not run again; onCreate has
        // restored the state from the file.
        if ((flags & START_FLAG_REDELIVERY) == 0) {
            onStart(intent, startId);
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        RecordingManager.logEvent("RFS.onDestroy");

        Log.i(TAG, "Destroying RFS");
        this.active = false;
        disconnect();
        this.wakeLock.release();
    }

    @Override
    public void onLocationChanged(Location currentLocation) {
        final StringBuilder eventLog = new StringBuilder();
        eventLog.append("onLocationChanged" + " [pause=" + this.pause + "]");

        // A fix is kept only if its accuracy is between 0 (exclusive) and LOCATION_ACCURACY
        // metres. It is then persisted only if it lies at least LOCATION_QUANTUM metres from the
        // last persisted fix, or if it is the first fix.
        if (!this.pause && currentLocation != null) {
            if (currentLocation.getAccuracy() > 0 &&
                    currentLocation.getAccuracy() <= RecordingManager.LOCATION_ACCURACY) {
                eventLog.append(" " +
                        currentLocation.getAccuracy() + " " +
                        currentLocation.getLongitude() + " " +
                        currentLocation.getLatitude());

                Log.i(TAG, "Current location " + currentLocation);
                Log.i(TAG, "Last persisted location " + this.lastPersistedLocation);

                boolean save = (this.lastPersistedLocation == null) || (this.lastPersistedLocation.distanceTo(currentLocation) >= RecordingManager.LOCATION_QUANTUM);
                if (save) {
                    eventLog.append("  PERSISTING");

                    Log.i(TAG, "adding location to persist - delta=" + (this.lastPersistedLocation == null ? "PRVNI" :
                            this.lastPersistedLocation.distanceTo(currentLocation)));
                    long currentTime = System.currentTimeMillis();
                    String latitude = FORMATTER.format(currentLocation.getLatitude());
                    String longitude = FORMATTER.format(currentLocation.getLongitude());
                    String altitude = FORMATTER.format(currentLocation.getAltitude());

                    List<String> lines = new ArrayList<String>();
                    // The time stored is the device clock at the moment of writing, not the fix
                    // time.
                    lines.add(latitude + "#" + longitude + "#" + altitude + "#" + currentTime);
                    persistLines(this, lines);
                    Float currentSpeed = null;
                    if (currentLocation.hasSpeed()) {
                        currentSpeed = currentLocation.getSpeed();
                    } else if (this.lastPersistedLocation != null) {
                        // When the fix carries no speed, speed is estimated as distance over the
                        // elapsed-realtime gap in seconds. For example, 30 m between fixes taken
                        // 10e9 ns apart gives 30 / 10 = 3 m/s.
                        currentSpeed = this.lastPersistedLocation.distanceTo(currentLocation) / ((currentLocation.getElapsedRealtimeNanos() - this.lastPersistedLocation.getElapsedRealtimeNanos())/ 1e9f);
                    }

                    Intent locationChangeIntent = new Intent(this, LocationChangeReceiver.class);
                    locationChangeIntent.putExtra("location", currentLocation);
                    if (currentSpeed != null) {
                        locationChangeIntent.putExtra("speed", currentSpeed.floatValue());
                    }
                    sendBroadcast(locationChangeIntent);
                    // Only persisted fixes become the reference, so small moves add up until they
                    // reach the distance threshold.
                    this.lastPersistedLocation = currentLocation;
                }
            }

            RecordingManager.logEvent("onLocationChanged " + eventLog.toString());
        }
    }

    private void onPoiAdd(Intent intent) {
        RecordingManager.logEvent("RFS.onPoiAdd");

        // A missing id is written as POI:0.
        long poiGuid = intent.getLongExtra("poiGuid", 0);
        List<String> lines = new ArrayList<String>();
        lines.add("POI:" + poiGuid);
        persistLines(this, lines);
    }

    private GoogleApiClient createClient() {
        GoogleApiClient result = new GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        return result;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("XXX", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        if (!connectionResult.isSuccess()) {
            Toasts.showLongToast(this, connectionResult.getErrorCode() + ": " + connectionResult.getErrorMessage());

            try {
                throw new Exception("Google client connection error: " + connectionResult.getErrorCode() + ": " + connectionResult.getErrorMessage());
            } catch (Exception e) {
                eu.zenrelia.Error.processException(e, (connectionResult.getErrorCode() + ": " + connectionResult.getErrorMessage()));
            }
        }
    }

    private static void persistLines(Context context, String line) {
        List<String> lines = new ArrayList<String>();
        lines.add(line);
        persistLines(context, lines);
    }

    /**
     * Synchronized on the class so lines from different callers are appended whole, one after
     * another. An empty list neither opens nor writes the file. Each call opens the file in append
     * mode as UTF-8 and always closes it; an IOException is handed to the error handler.
     */
    private synchronized static void persistLines(Context context, List<String> lines) {
        OutputStreamWriter outputStream = null;
        try {
            if (!lines.isEmpty()) {
                outputStream = new OutputStreamWriter(context.openFileOutput(RecordingManager.RECORDING_FILE_NAME, MODE_APPEND), "utf-8");
                StringBuilder lineBuilder = new StringBuilder();
                for (String line : lines) {
                    lineBuilder.setLength(0);
                    lineBuilder.append(line);
                    lineBuilder.append("\n");
                    outputStream.append(lineBuilder.toString());
                }
            }
        } catch (IOException e) {
            eu.zenrelia.Error.processException(e, "Error while processing location");
        } finally {
            IOUtils.closeSilently(outputStream);
        }
    }

    public static void startRecording(Context context) {
        context.startService(createIntent(context, RecordingManager.START_RECORDING));
    }

    public static void stopRecording(Context context) {
        context.startService(createIntent(context, RecordingManager.STOP_RECORDING));
    }

    public static void pauseRecording(Context context) {
        context.startService(createIntent(context, RecordingManager.PAUSE_RECORDING));
    }

    public static void resumeRecording(Context context) {
        context.startService(createIntent(context, RecordingManager.RESUME_RECORDING));
    }

    public static Intent createIntent(Context context, int operation) {
        Intent intent = new Intent(context, RecordingForegroundService2.class);
        intent.putExtra("operation", operation);
        return intent;
    }

    /**
     * Never returns null: a missing or unreadable file gives an empty track. Lines are replayed in
     * order. START clears everything before it, STOP and PAUSE close the open segment and set the
     * pause flag, and RESUME closes and opens a segment at the same time. POI lines collect ids.
     * Any other line is parsed as a point and dropped by addGpxPoint when no segment is open.
     */
    public static RecordedTrack readRecordingFile(Context context) {
        Scanner scanner = null;
        String line;
        RecordedTrack result = new RecordedTrack();
        try {
            File file = context.getFileStreamPath(RecordingManager.RECORDING_FILE_NAME);
            if (file.exists() && file.canRead()) {
                scanner = new Scanner(new InputStreamReader(context.openFileInput(RecordingManager.RECORDING_FILE_NAME), "utf-8"));
                while (scanner.hasNextLine()) {
                    line = scanner.nextLine();
                    if (line.startsWith("POI:")) {
                        result.addPageGuides(Long.parseLong(line.substring(4)));
                    }
                    else if (line.startsWith("START:")) {
                        result.clear();
                        result.createSegment(Long.parseLong(line.substring(6)));
                    } else if (line.startsWith("STOP:")) {
                        result.closeSegment(Long.parseLong(line.substring(5)), false);
                    } else if (line.startsWith("PAUSE:")) {
                        result.closeSegment(Long.parseLong(line.substring(6)), true);
                    } else if (line.startsWith("RESUME:")) {
                        long resumeTime = Long.parseLong(line.substring(7));
                        result.closeSegment(resumeTime, false);
                        result.createSegment(resumeTime);
                    } else {
                        String[] parts = line.split("#");
                        Gpx.GpxTrekPoint point = new Gpx.GpxTrekPoint();
                        point.setLatitude(Double.parseDouble(parts[0]));
                        point.setLongitude(Double.parseDouble(parts[1]));
                        point.setEle(Double.parseDouble(parts[2]));
                        point.setTimestamp(Long.parseLong(parts[3]));
                        result.addGpxPoint(point);
                    }
                }
            }
        } catch (IOException e) {
            eu.zenrelia.Error.processException(e, "Error while reading recorded track");
            // The file is deleted after a read error, so the next read starts from an empty track.
            context.deleteFile(RecordingManager.RECORDING_FILE_NAME);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return result;
    }
}
