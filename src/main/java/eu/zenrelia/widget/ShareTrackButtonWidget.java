/*
 * Shares a stored track's GPX file on click. The page is reloaded by guid and its file is located
 * through the storage helper. If the file is present, the share is logged and the file is passed
 * to the GPX sharing utility under the page's name.
 */
package eu.zenrelia.widget;

import android.view.View;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.ShareGpxUtils;
import eu.zenrelia.entity.Page;
import eu.zenrelia.toolbar.TrackPage;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.DB;

import java.io.File;

import org.taltevik.StorageHelper;

public class ShareTrackButtonWidget extends ButtonWidget {

    public long trackGuid;
    public TrackPage page;

    public ShareTrackButtonWidget(TrackPage trackPage, long trackGuid) {
        super(ZenreLia.App.getContext().getString(R.string.track_share), R.drawable.button_email);
        this.trackGuid = trackGuid;
        this.page = trackPage;
    }

    @Override
    public void onClick(View view) {
        Page page = DB.loadPage(trackGuid);
        File gpxFile = StorageHelper.getInstance().findFile(page.getGpxPath());
        // A missing file is reported and the share is abandoned, so no analytics event is logged
        // for it.
        if (gpxFile == null || !gpxFile.exists()) {
            eu.zenrelia.Error.report(eu.zenrelia.Error.TRACK_FILE_MISSING);
            return;
        }
        AnalyticsHelper.logShareTrack(page.getName());
        ShareGpxUtils.share(page.getName(), gpxFile);
    }
}
