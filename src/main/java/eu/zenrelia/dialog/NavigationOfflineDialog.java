/*
 * An informational dialog with one OK button saying that navigation is only available online. The
 * click goes to the inherited onClick, and nothing else happens here.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;

public class NavigationOfflineDialog extends BaseDialog
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The title and message come from the application context, while the button label uses the
		// fragment's own getString.
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.alertDialog_title_info));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.alertDialog_navigation_only_online));
		builder.setPositiveButton(getString(R.string.ok), this);

		return builder.create();
	}

	public static void show(FragmentManager manager)
	{
		NavigationOfflineDialog dlg = new NavigationOfflineDialog();
		dlg.setArguments(dlg.createBundle("NavigationOfflineDialog"));
		dlg.show(manager, "NavigationOfflineDialog");
	}
}
