/*
 * Confirms deleting a point-of-interest page identified by the "poiGuid" argument, which show()
 * puts into the arguments. On yes it removes the page, notifies listeners and steps the host
 * activity back one page.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;
import cz.eternal.dialog.DialogEvent;

import eu.zenrelia.MainActivity;
import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.billing.ProductRemover;
import eu.zenrelia.listener.Listeners;

public class PoiDeleteDialog extends BaseDialog
{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.delete_poi_title));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.delete_poi_message));
		builder.setPositiveButton(getString(R.string.yes), this);
		builder.setNegativeButton(getString(R.string.no), this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		DialogEvent event = createEvent(createEventTypeOnClick(dialog, which));

		if (event.is(DialogEvent.EventType.BUTTON_POSITIVE))
		{
			// A missing key reads as 0 from the Bundle.
			long poiGuid = getArguments().getLong("poiGuid");

			ProductRemover.deletePage(poiGuid);
			// Listeners get the changed event and then the deleted event, both before the activity
			// navigates back. The host must be a MainActivity, or the cast that follows throws
			// ClassCastException.
			Listeners.firePageChanged(poiGuid);
			Listeners.firePageDeleted(poiGuid);
			((MainActivity) getActivity()).previousPage();
		}
	}

	public static void show(FragmentManager manager, long poiGuid)
	{
		PoiDeleteDialog dlg = new PoiDeleteDialog();
		Bundle bundle = dlg.createBundle("PoiDeleteDialog");
		bundle.putLong("poiGuid", poiGuid);
		dlg.setArguments(bundle);
		dlg.show(manager, "PoiDeleteDialog");
	}
}
