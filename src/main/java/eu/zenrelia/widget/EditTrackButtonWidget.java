/*
 * A button labelled from the track-edit string with an edit icon that, when clicked, starts the
 * track activity for the stored track guid from the activity of the page's toolbar.
 */
package eu.zenrelia.widget;

import android.app.Activity;
import android.view.View;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.TrackActivity;
import eu.zenrelia.toolbar.TrackPage;

public class EditTrackButtonWidget extends ButtonWidget {

    public TrackPage page;
    public long trackGuid;

    public EditTrackButtonWidget(TrackPage page, long trackGuid) {
        super(ZenreLia.App.getContext().getString(R.string.track_edit), R.drawable.button_edit);
        this.trackGuid = trackGuid;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Activity activity = page.toolbar.getActivity();
        activity.startActivity(TrackActivity.intent(activity, trackGuid));
    }
}
