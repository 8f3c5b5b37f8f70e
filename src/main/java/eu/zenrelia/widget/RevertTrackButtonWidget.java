/*
 * Reverses a stored track in place when the button is clicked. The page record is reloaded from
 * the database by its guid, and its GPX file is parsed, reverted and written back. The page's
 * difficulty and start coordinates are then recomputed from the rewritten file. Its name and
 * elevation profile are flipped to match the new direction, the page is saved, and listeners are
 * told the page changed.
 */
package eu.zenrelia.widget;

import android.view.View;

import cz.eternal.util.StringUtils;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.toolbar.TrackPage;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Products;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.taltevik.StorageHelper;

public class RevertTrackButtonWidget extends ButtonWidget {

    /**
     * Guid used to reload the page from the database on each click, so the revert works on the
     * stored record rather than on data held by the widget.
     */
    public long trackGuid;
    public TrackPage page;

    public RevertTrackButtonWidget(TrackPage trackPage, long trackGuid) {
        super(ZenreLia.App.getContext().getString(R.string.track_revert), R.drawable.button_revert);
        this.trackGuid = trackGuid;
        this.page = trackPage;
    }

    @Override
    public void onClick(View view) {
        // This local Page shadows the TrackPage field of the same name for the rest of the method.
        Page page = DB.loadPage(trackGuid);
        File gpxFile = StorageHelper.getInstance().findFile(page.getGpxPath());
        if (gpxFile == null || !gpxFile.exists()) {
            eu.zenrelia.Error.report(eu.zenrelia.Error.TRACK_FILE_MISSING);
            return;
        }
        AnalyticsHelper.logRevertTrack(page.getName());

        try{
            Gpx gpx = Gpx.parseGpx(gpxFile);
            Gpx.revert(gpx);
            boolean isWritten = Gpx.writeGpxToFile(gpxFile, gpx);
            if (isWritten) {
                // Only the difficulty, longitude and latitude of the page built from the reverted
                // file are copied onto the loaded page; its other values are not used here.
                Page createdPage = Products.createCustomTrack(gpx, gpxFile, TripColor.COLOR_1);
                page.setDifficulty(createdPage.getDifficulty());
                page.setLongitude(createdPage.getLongitude());
                page.setLatitude(createdPage.getLatitude());

                if (StringUtils.isNotEmpty(page.getName())) {
                    // For a name "Prague -> Brno" the split gives "Prague " and " Brno", rewritten
                    // as "Brno -> Prague"; names with no arrow or with more than one are left
                    // unchanged.
                    String[] nameParts = page.getName().split("->");
                    if (nameParts.length == 2) {
                        page.setName(nameParts[1].trim() + " -> " + nameParts[0].trim());
                    }
                }

                // The elevation profile is stored serialized in the elevation image path field;
                // reversing the list keeps it in the same direction as the reverted points.
                List<Integer> elevations = AppUtil.deserializeElevations(page.getElevationImagePath());
                Collections.reverse(elevations);
                page.setElevationImagePath(AppUtil.serializeElevations(elevations));

                page.update();
            }
            // Fired whether or not the write succeeded, so listeners reload the page even when
            // nothing was updated.
            Listeners.firePageChanged(page.getGuid());
        } catch (Exception ex) {
            eu.zenrelia.Error.report(eu.zenrelia.Error.TRACK_REVERT);
            eu.zenrelia.Error.processException(ex, "Error while reverting track");
        }
    }
}
