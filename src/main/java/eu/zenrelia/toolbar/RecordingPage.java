/*
 * Drives the recording toolbar page, where the user starts, pauses, resumes, cancels or saves a
 * GPS track recording and adds photo or text points of interest while it runs. onActive subscribes
 * the page to page-change, recording-state, location-change and UI-refresh events, and onDeactive
 * removes all four. Every state change ends in updatePanel, which takes button visibility and the
 * header from RecordingManager. While a recording is in progress, loading reads the recording
 * file, turns its saved pages into pins, restores the last drawn point and draws the track. Each
 * new location then adds a two-point segment.
 */
package eu.zenrelia.toolbar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.mapbox.mapboxsdk.geometry.LatLng;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.Toasts;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.PoiEditActivity;
import eu.zenrelia.R;
import eu.zenrelia.TrackActivity;
import eu.zenrelia.dialog.GPSNotEnabledDialog;
import eu.zenrelia.dialog.NoLocationUpdatesDialog;
import eu.zenrelia.dialog.StopRecordingDialog;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.RecordedTrack;
import eu.zenrelia.util.RecordingForegroundService2;
import eu.zenrelia.util.RecordingManager;
import eu.zenrelia.util.RecordingValuesPanel;
import eu.zenrelia.util.Res;
import eu.zenrelia.util.UIRefresher;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class RecordingPage extends ToolbarPage implements Listeners.PageChangeListener, Listeners.RecordingStateListener, Listeners.RecordingLocationChangeListener, UIRefresher.UIRefreshable {

    /**
     * Matched against the request code in onActivityResult.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1972;
    /**
     * Matched against the result code, not the request code, in onActivityResult.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES_CONNECT_FAILURE = 77998899;
    /**
     * End point of the last drawn segment. Null means no line has been drawn yet. It is reset when
     * a recording starts and restored from the last saved track point after a load.
     */
    private Location lastDrawLocation;
    private RecordingValuesPanel recordingValuesPanel;
    private View viewWrapper;
    private ImageButton btnStart, btnPause, btnResume, btnAddPhotoPoi, btnAddTextPoi;
    private Button btnSaveRecording, btnCancelRecording;

    public static RecordingPage create(final Bundle in) {
        final RecordingPage page = new RecordingPage();
        page.input = in;
        // The title starts as the idle recording title; updatePanel later sets the header text
        // from the recording state.
        page.title = Res.getString(R.string.activity_title_recording);
        return page;
    }
    @Override
    public View getContentView() {
        // The view fields are only set here, and updatePanel uses them without null checks, so
        // this must run before the page becomes active.
        View v = super.getContentView();
        this.viewWrapper = v;

        btnStart = (ImageButton) v.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);

        btnPause = (ImageButton) v.findViewById(R.id.btnPause);
        btnPause.setOnClickListener(this);

        btnResume = (ImageButton) v.findViewById(R.id.btnResume);
        btnResume.setOnClickListener(this);

        btnAddPhotoPoi = (ImageButton) v.findViewById(R.id.btnAddPhotoPoi);
        btnAddPhotoPoi.setOnClickListener(this);

        btnAddTextPoi = (ImageButton) v.findViewById(R.id.btnAddTextPoi);
        btnAddTextPoi.setOnClickListener(this);

        recordingValuesPanel = new RecordingValuesPanel(v.findViewById(R.id.viewNumbers), toolbar, false);
        btnSaveRecording = (Button)v.findViewById(R.id.btnSaveRecording);
        btnSaveRecording.setOnClickListener(this);
        btnCancelRecording = (Button) v.findViewById(R.id.btnCancelRecording);
        btnCancelRecording.setOnClickListener(this);

        return v;
    }
    @Override
    protected int getContentViewId() {
        return R.layout.toolbar_content_recording;
    }

    @Override
    protected int getHeaderViewId() {
        return R.layout.toolbar_header_one_line;
    }

    @Override
    public void onActive() {
        // The same four subscriptions are removed in onDeactive, so the page gets no callbacks
        // while inactive.
        super.onActive();
        Listeners.addPageChangeListeners(this);
        Listeners.addRecordingStateListener(this);
        Listeners.addRecordingLocationChangeListener(this);
        UIRefresher.register(this);
        recordingValuesPanel.onActivate();
    }

    @Override
    public void onRecordingLocationChanged(Location location, boolean forceDraw) {
        // For the first fix, or when forced, the segment starts at the new location itself.
        // Example: first fix A draws A–A, then fix B draws A–B and B becomes the new start.
        if(lastDrawLocation == null || forceDraw) {
            lastDrawLocation = location;
        }

        List<LatLng> points = new ArrayList<>();
        points.add(new LatLng(lastDrawLocation.getLatitude(), lastDrawLocation.getLongitude()));
        points.add(new LatLng(location.getLatitude(), location.getLongitude()));

        Log.i("XXX", "Drawing line " + points.get(0) + " - " + points.get(1));

        map.drawNavigation(points);
        // The next update continues from this point, so consecutive segments join into one line.
        lastDrawLocation = location;
    }

    @Override
    public void onRefreshUI() {
        updatePanel();
    }

    private void updatePanel() {
        // Refresh ticks and listener callbacks may still arrive, so an inactive page ignores them.
        if(!active) {
            return;
        }

        final Resources res = Res.getResources();

        final boolean isRecordingInProgress = RecordingManager.isRecordingInProgress();
        final boolean isPaused = RecordingManager.isRecordingInPause();

        setHeader(res.getString(isRecordingInProgress ? R.string.activity_title_recording_active : R.string.activity_title_recording));

        // Idle shows only Start; running shows Pause, Save and Cancel; paused shows Resume, Save
        // and Cancel.
        btnStart.setVisibility(!isRecordingInProgress ? View.VISIBLE : View.GONE);
        btnPause.setVisibility(isRecordingInProgress && !isPaused ? View.VISIBLE : View.GONE);
        btnResume.setVisibility(isRecordingInProgress && isPaused ? View.VISIBLE : View.GONE);
        btnSaveRecording.setVisibility(isRecordingInProgress ? View.VISIBLE : View.GONE);
        btnCancelRecording.setVisibility(!isRecordingInProgress ? View.GONE : View.VISIBLE);
        // The POI buttons stay visible in every state and only swap to a disabled icon; onClick
        // still rejects them when no recording runs.
        btnAddPhotoPoi.setImageResource(isRecordingInProgress? R.drawable.rec_add_poi_photo_enabled:R.drawable.rec_add_poi_photo_disabled);
        btnAddTextPoi.setImageResource(isRecordingInProgress? R.drawable.rec_add_poi_text_enabled:R.drawable.rec_add_poi_text_disabled);

        recordingValuesPanel.update();

        // With no recording in progress, any pins and track left from a finished or cancelled
        // recording are removed from the map.
        if(!isRecordingInProgress) {
            cleanPins();
            map.clearMap();
        }
    }

    @Override
    public void onLoadData() {
        // Nothing is loaded when idle; updatePanel keeps the map cleared in that case.
        if(RecordingManager.isRecordingInProgress()) {
            this.loadAsyncData((Object[]) null);
        }
    }

    @Override
    public AsyncResult onLoadAsyncData(Object... args) {
        final AsyncResult result = new AsyncResult();

        final RecordedTrack track = RecordingForegroundService2.readRecordingFile(ZenreLia.App.getContext());
        // If the recording file yields no track, the result stays empty and onAsyncDataLoaded
        // receives null for both keys.
        if(track != null) {
            result.put("pois", DB.listPages(track.getPageGuides()));
            result.put("gpx", track.createGpx());
        }

        return result;
    }

    @Override
    public void onAsyncDataLoaded(AsyncResult result) {
        // Old pins are cleared first, so reloading after a page change does not add duplicates.
        cleanPins();

        final List<Page> pages = result.get("pois");
        final Gpx gpx = result.get("gpx");

        if(EmptinessChecker.isNotEmpty(pages)) {
            for (Page p : pages) {
                final Pin pin = Pin.ofPage(p);
                pins.add(pin);
            }
        }

        // last position
        final Gpx.GpxTrekPoint lastPoint = Gpx.loadLastTrekPoint(gpx);
        // Restoring the end of the saved track makes the next live location continue from it
        // instead of starting a new zero-length line.
        if(lastPoint != null) {
            lastDrawLocation = new Location("me");
            lastDrawLocation.setLatitude(lastPoint.getLatitude());
            lastDrawLocation.setLongitude(lastPoint.getLongitude());
            // Altitude is only set when the track point carries an elevation.
            if(lastPoint.getEle() != null) {
                lastDrawLocation.setAltitude(lastPoint.getEle());
            }
        }

        drawMarkers(gpx);
    }

    public void drawMarkers(final Gpx gpx) {
        drawPins();
        // A recorded track is always drawn with the first trip colour.
        TripColor color = TripColor.COLOR_1;
        map.drawGpx(gpx, color.getColorResourceId(), color.getOutterColorResourceId());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // start the recording
        if(v.getId() == R.id.btnStart) {
            // Starting needs fine location permission. If it is missing, the permission is
            // requested and the method returns without starting.
            final String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            if(!EasyPermissions.hasPermissions(ZenreLia.App.getContext(), perms)) {
                EasyPermissions.requestPermissions(
                        toolbar.getActivity(),
                        ZenreLia.App.getContext().getString(R.string.location_rationale_start_recording),
                        1001,
                        perms
                );
                return;
            }
            // If location services are off, the recording is not started, a dialog is shown and
            // the failure is logged to analytics.
            if(!isLocationEnabled(ZenreLia.App.getContext())) {
                GPSNotEnabledDialog.show(toolbar.getActivity().getSupportFragmentManager());
                AnalyticsHelper.logRecordingStartFail_noLocation();
                return;
            }
            // Cleared so the new recording's first fix does not join onto a line from an earlier
            // recording.
            lastDrawLocation = null;

            RecordingManager.startRecording(ZenreLia.App.getContext());
            //show current position in the map
            final Location location = toolbar.getActivity().getLastLocation();
            if(location != null) {
                map.moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()), 13d, true);
            }
            updatePanel();
        }
        else if(v.getId() == R.id.btnPause) {
            RecordingManager.pauseRecording(ZenreLia.App.getContext());
            updatePanel();
        }
        else if(v.getId() == R.id.btnResume) {
            RecordingManager.resumeRecording(ZenreLia.App.getContext());
            updatePanel();
        }
        // cancel the recording
        else if(v.getId() == R.id.btnCancelRecording && RecordingManager.isRecordingInProgress()) {
            StopRecordingDialog.show(toolbar.getActivity().getSupportFragmentManager());
        }
         //save the recording
        else if(v.getId() == R.id.btnSaveRecording && RecordingManager.isRecordingInProgress()) {
            // Saving needs at least two location updates. With zero or one, only the dialog is
            // shown and the track screen does not open.
            if(RecordingManager.getLocationUpdateCounts() < 2) {
                NoLocationUpdatesDialog.show(toolbar.getActivity().getSupportFragmentManager());
            }
            else {
                updatePanel();
                Activity current= toolbar.getActivity();
                current.startActivity(TrackActivity.intent(current));
            }
        }
        else {
            // Clicks not matched above arrive here, including Save or Cancel when no recording
            // runs. The known-location check comes before the button is identified.
            final Location location = toolbar.getActivity().getLastLocation();
            if(location == null) {
                Toasts.showShortToast(toolbar.getActivity().getString(R.string.recording_location_not_known_for_custom_poi));
                return;
            }
            // Both POI buttons are refused with a toast when no recording is in progress.
            if((v.getId() == R.id.btnAddTextPoi || v.getId() == R.id.btnAddPhotoPoi) && !RecordingManager.isRecordingInProgress()) {
                Toasts.showShortToast(toolbar.getActivity().getString(R.string.recording_location_click_add_custom_poi_no_recording_progress));
                return;
            }
            if(v.getId() == R.id.btnAddPhotoPoi && RecordingManager.isRecordingInProgress()) {
                // The POI editor opens at the last known location, with the page type code
                // choosing a photo POI or a text POI.
                toolbar.getActivity().startActivityForResult(PoiEditActivity.intent(toolbar.getActivity(), new LatLng(location), null, PageType.CUSTOM_PHOTO_POI.getCode()),
                        555);
            }
            else if(v.getId() == R.id.btnAddTextPoi && RecordingManager.isRecordingInProgress()) {
                toolbar.getActivity().startActivityForResult(PoiEditActivity.intent(toolbar.getActivity(), new LatLng(location), null, PageType.CUSTOM_TEXT_POI.getCode()),
                        555);
            }
        }
    }

    @Override
    public void onPageChanged(long guid) {
        // The guid is not used; any page change reloads the pins and the track.
        loadData();
    }

    @Override
    public void onRecordingStateChanged() {
        updatePanel();
    }

    @Override
    public void onDeactive() {
        // Unsubscribing happens before super.onDeactive, in the reverse of onActive's order.
        UIRefresher.unregister(this);
        Listeners.removePageChangeListeners(this);
        Listeners.removeRecordingStateListener(this);
        Listeners.removeRecordingLocationChangeListener(this);

        if(recordingValuesPanel != null) {
            recordingValuesPanel.onDeactivate();
        }

        super.onDeactive();
    }

    @Override
    public void onDestroy() {
        // Each click listener is detached and its reference dropped, so the page can be released
        // while the views live on.
        if(btnStart != null) {
            btnStart.setOnClickListener(null);
            btnStart = null;
        }
        if(btnPause != null) {
            btnPause.setOnClickListener(null);
            btnPause = null;
        }
        if(btnResume != null) {
            btnResume.setOnClickListener(null);
            btnResume = null;
        }
        if(btnAddPhotoPoi != null) {
            btnAddPhotoPoi.setOnClickListener(null);
            btnAddPhotoPoi = null;
        }
        if(btnAddTextPoi != null) {
            btnAddTextPoi.setOnClickListener(null);
            btnAddTextPoi = null;
        }
        if(btnSaveRecording != null) {
            btnSaveRecording.setOnClickListener(null);
            btnSaveRecording = null;
        }
        if(btnCancelRecording != null) {
            btnCancelRecording.setOnClickListener(null);
            btnCancelRecording = null;
        }
        if(recordingValuesPanel != null) {
            recordingValuesPanel.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean isSamePage(ToolbarPage currentPage) {
        // Any RecordingPage instance counts as the same page; null gives false.
        return currentPage != null && currentPage instanceof RecordingPage;
    }

    @Override
    public boolean isShowRecordingPanel() {
        // The recording panel is reported as shown exactly when this page's content wrapper is
        // hidden, so the two swap on each toggle.
        return viewWrapper != null && viewWrapper.getVisibility() == View.GONE;
    }

    @Override
    public void onAction() {
        toggleDisplays();
    }

    public void toggleDisplays() {
        if(viewWrapper != null) {
            if(viewWrapper.getVisibility() == View.GONE) {
                viewWrapper.setVisibility(View.VISIBLE);
            }
            else {
                viewWrapper.setVisibility(View.GONE);
            }
        }
        // Listeners are notified even when there is no wrapper, so dependent views can query
        // isShowRecordingPanel again.
        Listeners.fireRecordingStateListenerChanged();
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, the location mode setting is read; if that setting is missing, mode
        // stays OFF and the method returns false. Older versions check the allowed-providers
        // string, where null or empty means disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQUEST_GOOGLE_PLAY_SERVICES) { // resultCode doesn't matter
            return true;
        }
        // This matches any request that finishes with this result code. Returning false lets the
        // caller handle the result in other ways.
        if(resultCode == REQUEST_GOOGLE_PLAY_SERVICES_CONNECT_FAILURE) {

            return true;
        }
        return false;
    }
}
