/*
 * Asks whether to force an image download. Confirming fires the force-download event through
 * Listeners, while cancel only closes the dialog. The title and message are read through the
 * application context, and the button labels through the fragment.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;
import cz.eternal.dialog.DialogEvent;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.listener.Listeners;

public class ForceDownloadImageDialog extends BaseDialog
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.alertDialog_title_info));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.forceImageDownload_message));
		builder.setPositiveButton(getString(R.string.forceImageDownload_yes), this);
		builder.setNegativeButton(getString(R.string.cancel), this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The click is wrapped as a DialogEvent. Only BUTTON_POSITIVE leads to the broadcast, so
		// the negative button does nothing beyond the dismissal.
		DialogEvent event = createEvent(createEventTypeOnClick(dialog, which));

		if (event.is(DialogEvent.EventType.BUTTON_POSITIVE))
		{
			Listeners.fireForceDownloadImageListenerChanged();
		}
	}

	public static void show(FragmentManager manager)
	{
		ForceDownloadImageDialog dlg = new ForceDownloadImageDialog();
		dlg.setArguments(dlg.createBundle("ForceDownloadImageDialog"));
		dlg.show(manager, "ForceDownloadImageDialog");
	}
}
