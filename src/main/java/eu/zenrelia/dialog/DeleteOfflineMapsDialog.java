/*
 * Confirmation dialog whose yes button deletes every offline map area through the application's
 * map offline manager; cancel only closes it.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.zenrelia.R;
import eu.zenrelia.ZenreLia;

/**
 * Asks whether to delete every downloaded offline map area.
 */
public class DeleteOfflineMapsDialog extends DialogFragment implements DialogInterface.OnClickListener
{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.delete_offline_maps_title);
		builder.setMessage(R.string.delete_offline_maps_message);
		// Both buttons call onClick below, and only BUTTON_POSITIVE triggers the deletion.
		builder.setPositiveButton(getString(R.string.yes), this);
		builder.setNegativeButton(getString(R.string.cancel), this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (DialogInterface.BUTTON_POSITIVE == which)
		{
			// Called straight from the button callback, through the shared ZenreLia.App instance.
			ZenreLia.App.getMapOfflineManager().deleteAllMaps();
		}
	}

	public static void show(FragmentManager manager)
	{
		DeleteOfflineMapsDialog dialog = new DeleteOfflineMapsDialog();
		// The tag names the fragment in the FragmentManager, so it can be found again by
		// findFragmentByTag.
		dialog.show(manager, "DeleteOfflineMapsDialog");
	}
}
