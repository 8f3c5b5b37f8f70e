/*
 * Confirms deleting a track that is known by a local guid and, if it is also stored on the server,
 * by a server id. With a server id, the dialog shows three buttons: Cancel, delete from the server
 * and locally (negative), or delete locally only (positive). Without one, it shows No or Delete.
 * After any deletion it calls `previousPage` on the host, which must therefore be a
 * `MainActivity`.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;
import cz.eternal.dialog.DialogEvent;
import cz.eternal.util.NetworkUtils;
import cz.eternal.util.Toasts;

import eu.zenrelia.AccountManager;
import eu.zenrelia.ClientUtils;
import eu.zenrelia.MainActivity;
import eu.zenrelia.R;
import eu.zenrelia.billing.ProductRemover;

public class TrackDeleteDialog extends BaseDialog {
	
	/**
	 * Set in `onCreateDialog` from the arguments and read again in `onClick`; null means the track
	 * exists only locally.
	 */
	private String serverId = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.track_delete_title));
		// The arguments must come from `show`, which stores both keys.
		serverId = getArguments().getString("trackServerId");
		if(serverId != null){
			builder.setMessage(getString(R.string.track_delete_message_also_server) + " " + getString(R.string.track_delete_message));
			builder.setNeutralButton(getString(R.string.cancel), this);
			builder.setNegativeButton(getString(R.string.track_delete_server), this);
	    	builder.setPositiveButton(getString(R.string.track_delete_local), this);
		}
		else {
			builder.setMessage(getString(R.string.track_delete_message));
	    	builder.setNegativeButton(getString(R.string.no), this);
	    	builder.setPositiveButton(getString(R.string.track_delete), this);
		}
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If the key is missing, `getLong` returns 0.
		Long guid = getArguments().getLong("trackGuid");
		DialogEvent event = createEvent(createEventTypeOnClick(dialog, which));
		
		// Negative means "delete on server" only when a server id exists; without one, negative is
		// No and the whole block is skipped. For example, with serverId null and negative,
		// deleteServer is false and the event is not positive, so nothing happens.
		boolean deleteServer = (serverId != null && event.is(DialogEvent.EventType.BUTTON_NEGATIVE));
    	if(event.is(DialogEvent.EventType.BUTTON_POSITIVE) || deleteServer){
    		if(deleteServer){
    			// The server path needs a network connection and a logged-in account; otherwise a
    			// toast is shown and nothing, not even the local copy, is deleted.
    			if(NetworkUtils.isOffline(getActivity())){
    				Toasts.showShortToast(R.string.track_delete_network_error);
    			}
    			else if(!AccountManager.isLogin()){
    				Toasts.showShortToast(R.string.track_delete_login_error);
    			}
    			else {
    				//delete from server and from local DB
    				ClientUtils.removeTrackFromServer(serverId);
    				ProductRemover.deletePage(guid);
					((MainActivity)getActivity()).previousPage();
    			}
    		}
    		else {
    			//delete local DB
				ProductRemover.deletePage(guid);
				((MainActivity)getActivity()).previousPage();
			}
    	}
	}
	
	/**
	 * Pass a null serverId to get the two-button, local-only form.
	 */
	public static void show(FragmentManager fragmentManager, long guid, String serverId) {
		TrackDeleteDialog dialog = new TrackDeleteDialog();
		Bundle bundle = dialog.createBundle(TrackDeleteDialog.class.getSimpleName());
		bundle.putLong("trackGuid", guid);
		bundle.putString("trackServerId", serverId);
		dialog.setArguments(bundle);
		dialog.show(fragmentManager, TrackDeleteDialog.class.getSimpleName());

	}
}
