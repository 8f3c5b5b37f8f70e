/*
 * An informational dialog with one OK button saying that the location is not yet known for route
 * recording. It has no click handling of its own; the button's click goes to the inherited
 * onClick, since this is passed as the listener.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;

public class GPSNotEnabledDialog extends BaseDialog
{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.alertDialog_title_info));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.recording_location_not_known_for_route_recording));
		builder.setPositiveButton(getString(R.string.ok), this);

		return builder.create();
	}

	public static void show(FragmentManager manager)
	{
		GPSNotEnabledDialog dlg = new GPSNotEnabledDialog();
		// The arguments carry the same tag string that show() uses as the fragment tag.
		dlg.setArguments(dlg.createBundle("GPSNotEnabledDialog"));
		dlg.show(manager, "GPSNotEnabledDialog");
	}
}
