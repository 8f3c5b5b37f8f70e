/*
 * Confirms that a point of interest was added and shows its name. showDialog() stores the name
 * under "name" in the arguments, and onCreateDialog formats it into the message string.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;

public class MapPoiAddedDialog extends BaseDialog
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.map_poi_added_title));
		// The name fills the format placeholder of map_poi_added_message. A missing argument
		// yields null, which is formatted as the text "null".
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.map_poi_added_message, getArguments().getString("name")));
		builder.setPositiveButton(getString(R.string.ok), this);

		return builder.create();
	}

	public static void showDialog(FragmentManager manager, String name)
	{
		MapPoiAddedDialog dlg = new MapPoiAddedDialog();
		Bundle bundle = dlg.createBundle("MapPoiAddedDialog");
		bundle.putString("name", name);
		dlg.setArguments(bundle);
		dlg.show(manager, "MapPoiAddedDialog");
	}
}
