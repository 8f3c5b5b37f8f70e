/*
 * Shows an information alert saying that a route was not found, with one OK button. The button's
 * clicks go to `BaseDialog`, because the dialog passes itself as the listener. `show` sets the
 * arguments from `createBundle` and uses the class's simple name both for them and as the fragment
 * tag.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;

public class RouteNotFoundDialog extends BaseDialog {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Title and message come from the application context, while the button label comes from
		// the fragment's own `getString`.
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.alertDialog_title_info));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.alertDialog_route_not_found));
		builder.setPositiveButton(getString(R.string.ok), this);
		return builder.create();
	}

	public static void show(FragmentManager manager) {
		RouteNotFoundDialog dialog = new RouteNotFoundDialog();
		dialog.setArguments(dialog.createBundle(RouteNotFoundDialog.class.getSimpleName()));
		dialog.show(manager, RouteNotFoundDialog.class.getSimpleName());

	}
}
