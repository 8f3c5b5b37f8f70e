/*
 * An informational dialog with one OK button saying that the recorded track has no locations. It
 * adds no click handling beyond the inherited one.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;

public class NoLocationUpdatesDialog extends BaseDialog
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.alertDialog_title_info));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.recording_track_has_no_locations));
		builder.setPositiveButton(getString(R.string.ok), this);

		return builder.create();
	}

	public static void show(FragmentManager manager)
	{
		NoLocationUpdatesDialog dlg = new NoLocationUpdatesDialog();
		// The tag is stored in the arguments and also used as the fragment tag, so both identify
		// the same dialog.
		dlg.setArguments(dlg.createBundle("NoLocationUpdatesDialog"));
		dlg.show(manager, "NoLocationUpdatesDialog");
	}
}
