/*
 * Edits the name, description, colour and transport type of a track and saves it as a Page. The
 * track comes from one of three sources chosen by Intent extras: the current recording, a GPX
 * object, or an existing page looked up by guid. Each static intent factory sets one of these
 * extras, and onCreate and onActionClicked test them in the same order (recording, then gpx, then
 * guid). The selected colour and type live in fields that onClick updates, the refresh methods
 * mirror onto the buttons, and onSaveInstanceState keeps across recreation. Saving inserts a new
 * Page for recordings and GPX data, or updates the loaded page, then notifies listeners and
 * closes.
 */
package eu.zenrelia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CheckableImageButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cz.eternal.util.B;
import cz.eternal.util.CalendarUtils;
import cz.eternal.util.Comparer;
import cz.eternal.util.ResourceUtils;
import cz.eternal.util.StringUtils;
import cz.eternal.util.Toasts;

import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.PageDao;
import eu.zenrelia.entity.PagePage;
import eu.zenrelia.entity.PagePageDao;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Products;
import eu.zenrelia.util.RecordedTrack;
import eu.zenrelia.util.RecordingForegroundService2;
import eu.zenrelia.util.RecordingManager;

import java.io.File;
import java.util.Date;

public class TrackActivity extends DialogOrActivity {

    private static final String TAG = TrackActivity.class.getSimpleName();

    /**
     * True when launched through intent(Context); it is checked before gpx and trackGuid in both
     * onCreate and onActionClicked.
     */
    protected boolean recording;

    /**
     * Guid of the page to edit when neither recording nor gpx is set; 0 when the extra is absent.
     */
    protected long trackGuid;
    protected Gpx gpx;
    protected EditText editName;
    protected EditText editDesc;
    protected CheckableImageButton buttonWalk;
    protected CheckableImageButton buttonBike;
    protected CheckableImageButton buttonCar;
    /**
     * Only the walk, bike and car custom types are kept; onCreate turns anything else into walk.
     */
    protected PageType trackType;
    protected TripColor color;
    /**
     * Each colour button carries its TripColor as its view tag, set in findColorView, which
     * onClick and refreshColorButton rely on.
     */
    protected ImageButton color1;
    protected ImageButton color2;
    protected ImageButton color3;
    protected ImageButton color4;
    protected ImageButton color5;
    protected ImageButton color6;
    protected ImageButton color7;
    protected ImageButton color8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_trip);

        trackGuid = B.getLong(getIntent(), "trackGuid", 0L);
        recording = B.getBoolean(getIntent(), "recording", false);
        gpx = (Gpx) B.getSerializable(getIntent(), "gpx");

        actionBar.enableAction1Text(true);
        actionBar.setAction1Text(R.string.ok);

        editName = (EditText) findViewById(R.id.editTripName);
        editDesc = (EditText) findViewById(R.id.editTripDesc);
        buttonWalk = findTrackTypeView(PageType.TRACK_CUSTOM_WALK, R.id.btnWalk);
        buttonBike = findTrackTypeView(PageType.TRACK_CUSTOM_BIKE, R.id.btnBike);
        buttonCar = findTrackTypeView(PageType.TRACK_CUSTOM_CAR, R.id.btnCar);
        color1 = findColorView(TripColor.COLOR_1, R.id.color1);
        color2 = findColorView(TripColor.COLOR_2, R.id.color2);
        color3 = findColorView(TripColor.COLOR_3, R.id.color3);
        color4 = findColorView(TripColor.COLOR_4, R.id.color4);
        color5 = findColorView(TripColor.COLOR_5, R.id.color5);
        color6 = findColorView(TripColor.COLOR_6, R.id.color6);
        color7 = findColorView(TripColor.COLOR_7, R.id.color7);
        color8 = findColorView(TripColor.COLOR_8, R.id.color8);

        wrapperInner.setOnClickListener(this);

        String title;
        String desc;
        // Defaults: the colour stays COLOR_1 unless an existing page supplies one.
        trackType = PageType.TRACK_CUSTOM_WALK;
        color = TripColor.COLOR_1;

        if (recording) {
            CalendarUtils.now();
            RecordedTrack recordedTrack = RecordingForegroundService2.readRecordingFile(this);
            // Distance divided by duration, multiplied by 3.6, decides the type; e.g. 5000 over
            // 3600 gives about 1.39, times 3.6 is 5.0, which Products.getPageType maps to a type.
            double avgSpeed = recordedTrack.getTotalDistance()/recordedTrack.getTotalDuration();
            trackType = Products.getPageType(avgSpeed*3.6);
            Date date = getTrackDate(recordedTrack);
            // A recording has no name yet, so its start time becomes the default title.
            title = CalendarUtils.format(date, "dd. MMM. yyyy HH:mm");
            desc = "";

        } else if (gpx != null) {
            title = gpx.getName();
            desc = gpx.getDescription();
            trackType = gpx.getPageType();

        } else {
            Page page = DB.loadPage(trackGuid);
            title = page.getName();
            desc = page.getText();
            trackType = PageType.fromPage(page);
            color = TripColor.fromPage(page);
        }

        // Stored or imported tracks may carry other types; anything outside the three buttons
        // becomes walk so that one of the buttons ends up checked.
        if (!Comparer.in(trackType, PageType.TRACK_CUSTOM_WALK, PageType.TRACK_CUSTOM_CAR, PageType.TRACK_CUSTOM_BIKE)) {
            trackType = PageType.TRACK_CUSTOM_WALK;
        }

        actionBar.setTitle(title);

        // On recreation the EditText views restore their own text, so only colour and type are
        // read from the saved state, overriding what the source supplied.
        if (savedInstanceState == null) {
            editName.setText(title);
            editDesc.setText(desc);
        } else {
            color = TripColor.fromCode((short) B.getInt(savedInstanceState, "color", TripColor.COLOR_1.getCode()));
            trackType = PageType.fromId((short) B.getInt(savedInstanceState, "trackType", PageType.TRACK_CUSTOM_WALK.getCode()));
        }

        refreshColors();
        refreshTrackTypes();
    }

    /**
     * Uses the timestamp of the first recorded point when there is one; a null track, a missing
     * first point or a missing timestamp all fall back to the current time.
     */
    private Date getTrackDate(RecordedTrack recordedTrack) {

        Date date = CalendarUtils.now();
        if (recordedTrack != null) {
            Gpx.GpxTrekPoint firstPoint = recordedTrack.getFirstPoint();
            if (firstPoint != null && firstPoint.getTimestamp() != null) {
                date = new Date(firstPoint.getTimestamp());
            }
        }
        return date;
    }

    @Override
    public void onActionClicked(View v) {
        super.onActionClicked(v);
        // Only the action-bar OK button saves; name and description are read from the edit fields
        // at save time.
        if (v.getId() == R.id.actionbar_action) {

            PageDao pageDao = ZenreLia.App.getDB().newSessionRW().getPageDao();

            if (recording) {

                // The recording file is read again here, so the saved track reflects the file as
                // it is at save time rather than when the screen opened.
                RecordedTrack recordedTrack = RecordingForegroundService2.readRecordingFile(this);
                Gpx gpx = recordedTrack.createGpx();
                gpx.setName(editName.getText().toString());
                gpx.setDescription(editDesc.getText().toString());
                // The GPX is written to a file first and the page is built from the GPX and that
                // file with the chosen colour; create date, POI count and type are then set on it.
                Page customTrack = Products.createCustomTrack(gpx, Gpx.writeGpx(gpx), color);
                customTrack.setCreateDate(getTrackDate(recordedTrack));
                customTrack.setNumberOfPois(recordedTrack.getPageGuides().size());
                customTrack.setType(trackType.getCode());
                // Inserted before the links below, which take customTrack.getGuid() as their
                // parent.
                ZenreLia.App.getDB().newSessionRW().getPageDao().insert(customTrack);

                PagePageDao pagePageDao = ZenreLia.App.getDB().newSessionRW().getPagePageDao();
                // One PagePage row per page guide collected during the recording links that page
                // as a child of the new track; the POI count set above is the size of the same
                // list.
                for (Long childGuid : recordedTrack.getPageGuides()) {
                    PagePage pp = new PagePage();
                    pp.setPagePageParentGuid(customTrack.getGuid());
                    pp.setPagePageChildGuid(childGuid);
                    pagePageDao.insert(pp);
                }

                AnalyticsHelper.logRecordingSaveSuccess();

                // Recording stops only after the track and its links are stored.
                RecordingManager.stopRecording(this);

            } else if (this.gpx != null) {

                // The edits go into the GPX object itself, so the file written next contains the
                // new name, description and type.
                this.gpx.setName(editName.getText().toString());
                this.gpx.setDescription(editDesc.getText().toString());
                this.gpx.setPageType(trackType);
                File gpxFile = Gpx.writeGpx(this.gpx);
                Page page = Products.createCustomTrack(this.gpx, gpxFile, color);
                page.setElevationImagePath(this.gpx.getSerializedElevations());
                ZenreLia.App.getDB().newSessionRW().getPageDao().insert(page);

            } else {

                // Existing track: the page is loaded and updated in place, with the current time
                // as its update timestamp.
                Page page = pageDao.load(trackGuid);
                page.setName(editName.getText().toString());
                page.setText(editDesc.getText().toString());
                page.setTripColor(color.getCode());
                page.setUpdateTimestamp(new Date().getTime());

                // When the type changes and the page has a GPX file, the time is recalculated from
                // distance and the new type's average speed; e.g. distance 12000 with average
                // speed 4 gives 12000 / 1000 / 4 = 3.0, formatted as "3.0". If the file does not
                // parse, the old time is kept.
                if (trackType.getCode() != page.getType() && page.getGpxPath() != null) {
                    Gpx gpx = Gpx.parseGpx(ResourceUtils.pathFile(this, page.getGpxPath()));
                    if (gpx != null) {
                        PageType trackTypeNew = PageType.fromId(trackType.getCode());
                        page.setTime(StringUtils.fmtNumber(page.getDistance().doubleValue() / 1000.0 / Products.getAverageSpeed(trackTypeNew), "###0.0"));
                    }
                }

                // Written only after the comparison above, which needs the old type.
                page.setType(trackType.getCode());
                pageDao.update(page);
            }

            Toasts.showLongToast(getString(R.string.track_saved, editName.getText().toString()));

            //notify changed page
            Listeners.firePageChanged(trackGuid);

            finish();
        }
    }

    private ImageButton findColorView(TripColor color, int id) {

        ImageButton colorView = (ImageButton) findViewById(id);
        colorView.setTag(color);
        colorView.setOnClickListener(this);
        return colorView;
    }

    private void refreshColors() {

        refreshColorButton(color, color1);
        refreshColorButton(color, color2);
        refreshColorButton(color, color3);
        refreshColorButton(color, color4);
        refreshColorButton(color, color5);
        refreshColorButton(color, color6);
        refreshColorButton(color, color7);
        refreshColorButton(color, color8);
    }

    /**
     * Shows a check mark on the button whose tag equals the selected colour and clears the image
     * on every other one.
     */
    private void refreshColorButton(TripColor colorSelected, ImageButton imgBtn) {

        if (colorSelected.equals(imgBtn.getTag())) {
            imgBtn.setImageResource(R.drawable.ic_check);
        } else {
            imgBtn.setImageDrawable(null);
        }
    }

    private CheckableImageButton findTrackTypeView(PageType type, int id) {

        CheckableImageButton checkableImageButton = (CheckableImageButton) findViewById(id);
        checkableImageButton.setTag(type);
        checkableImageButton.setOnClickListener(this);
        return checkableImageButton;
    }

    private void refreshTrackTypes() {
        refreshTrackTypeButton(trackType, buttonWalk);
        refreshTrackTypeButton(trackType, buttonBike);
        refreshTrackTypeButton(trackType, buttonCar);
    }

    /**
     * A button is checked when its tag is the same PageType instance as the selection, compared
     * with ==.
     */
    private void refreshTrackTypeButton(PageType trackType, CheckableImageButton chBtn) {

        chBtn.setChecked(trackType == chBtn.getTag());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Colour and type buttons are recognised by id and their value is taken from the tag;
        // clicks on other views, such as the wrapper, are handled only by the base class.
        if (v.getId() == R.id.color1 || v.getId() == R.id.color2 || v.getId() == R.id.color3 || v.getId() == R.id.color4
            || v.getId() == R.id.color5 || v.getId() == R.id.color6 || v.getId() == R.id.color7 || v.getId() == R.id.color8) {

            color = (TripColor) v.getTag();
            refreshColors();

        } else if (v.getId() == R.id.btnWalk || v.getId() == R.id.btnBike || v.getId() == R.id.btnCar) {

            trackType = (PageType) v.getTag();
            refreshTrackTypes();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Codes are stored as ints and cast back to short when onCreate reads them.
        state.putInt("color", color.getCode());
        state.putInt("trackType", trackType.getCode());
    }

    /**
     * Each factory sets exactly one source extra; onCreate reads the missing ones with their
     * defaults, 0 for trackGuid and false for recording.
     */
    public static Intent intent(Context context, long trackGuid) {
        Intent intent = new Intent(context, TrackActivity.class);
        intent.putExtra("trackGuid", trackGuid);
        return intent;
    }

    public static Intent intent(Context context) {
        Intent intent = new Intent(context, TrackActivity.class);
        intent.putExtra("recording", true);
        return intent;
    }

    public static Intent intent(Context context, Gpx gpx) {
        Intent intent = new Intent(context, TrackActivity.class);
        intent.putExtra("gpx", gpx);
        return intent;
    }
}
