/*
 * A button labelled from the track-delete string with a delete icon that, when clicked, opens the
 * track delete dialog for the stored guid and server id through the fragment manager of the page's
 * activity.
 */
package eu.zenrelia.widget;

import android.view.View;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.dialog.TrackDeleteDialog;
import eu.zenrelia.toolbar.TrackPage;

public class DeleteTrackButtonWidget extends ButtonWidget {

    public TrackPage page;
    public long trackGuid;
    public String serverId;

    public DeleteTrackButtonWidget(TrackPage page, long trackGuid, String serverId) {
        super(ZenreLia.App.getContext().getString(R.string.track_delete), R.drawable.button_delete);
        this.trackGuid = trackGuid;
        this.page = page;
        this.serverId = serverId;
    }

    @Override
    public void onClick(View v) {
        TrackDeleteDialog.show(page.toolbar.getActivity().getSupportFragmentManager(), trackGuid, serverId);
    }
}
