/*
 * An informational dialog with one OK button telling the user that the offline map was replaced
 * with a new version. Its text comes from the application context, and the click goes to the
 * inherited onClick.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;

public class MapOfflineDBReplacedDialog extends BaseDialog
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.alertDialog_new_offline_map_title));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.alertDialog_offline_map_replaced_with_new_version));
		builder.setPositiveButton(getString(R.string.ok), this);

		return builder.create();
	}

	public static void show(FragmentManager manager)
	{
		MapOfflineDBReplacedDialog dlg = new MapOfflineDBReplacedDialog();
		// The tag in the arguments and the fragment tag are the same string.
		dlg.setArguments(dlg.createBundle("MapOfflineDBReplacedDialog"));
		dlg.show(manager, "MapOfflineDBReplacedDialog");
	}
}
