/*
 * Starts the track activity for the GPX data this button holds, using the page toolbar's activity
 * both to build the intent and to launch it.
 */
package eu.zenrelia.widget;

import android.app.Activity;
import android.view.View;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.TrackActivity;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.toolbar.TrackGpxPage;

public class SaveTrackButtonWidget extends ButtonWidget {

    public TrackGpxPage page;
    public Gpx gpx;

    public SaveTrackButtonWidget(TrackGpxPage page, Gpx gpx) {
        super(ZenreLia.App.getContext().getString(R.string.track_add), R.drawable.button_save_track_white);
        this.page = page;
        this.gpx = gpx;
    }

    @Override
    public void onClick(View view) {
        // The toolbar's activity serves as the context for the intent and as the component that
        // starts it.
        Activity activity = page.toolbar.getActivity();
        activity.startActivity(TrackActivity.intent(activity, gpx));
    }
}
