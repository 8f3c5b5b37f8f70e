/*
 * Store button for a saved track. On a tap it loads the track page by its id and looks up the
 * page's GPX file in storage. If the file exists, it logs the action and gives the name and file
 * to the main activity to persist; otherwise it reports a missing-file error.
 */
package eu.zenrelia.widget;

import android.view.View;

import cz.eternal.util.StringUtils;

import eu.zenrelia.MainActivity;
import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.toolbar.TrackPage;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.DB;

import java.io.File;

import org.taltevik.StorageHelper;

public class PersistTrackButtonWidget extends ButtonWidget {


    public long trackGuid;
    public TrackPage page;

    public PersistTrackButtonWidget(TrackPage page, long trackGuid) {
        super(ZenreLia.App.getContext().getString(R.string.track_store), R.drawable.button_store);
        this.trackGuid = trackGuid;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Page track = DB.loadPage(trackGuid);
        File gpxFile = StorageHelper.getInstance().findFile(track.getGpxPath());

        if (gpxFile != null && gpxFile.exists()) {
            AnalyticsHelper.logStoreTrack(track.getName());
            MainActivity activity = page.toolbar.getActivity();
            // Both activity fields must be set before persistTrack runs. The GPX file's name is
            // passed as the fallback for a track without a name.
            activity.persistTrackName = StringUtils.nevl(track.getName(),gpxFile.getName());
            activity.persistTrackAttachment = gpxFile;
            activity.persistTrack();
        } else {
            eu.zenrelia.Error.report(eu.zenrelia.Error.TRACK_FILE_MISSING);
        }
    }
}
