/*
 * Shows a single-button error dialog telling the user that a newer version of the app is required.
 * The "update" button opens the app store through Intents.openAppStore(). The static show() builds
 * the fragment through newInstance() and uses the same string as both the argument tag and the
 * fragment tag.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cz.eternal.dialog.BaseDialog;
import cz.eternal.dialog.DialogEvent;
import cz.eternal.util.Intents;

import eu.zenrelia.R;

public class ApplicationUpdateDialog extends BaseDialog
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.error_header);
		builder.setMessage(eu.zenrelia.Error.IMPORTER_NEW_VERSION_REQUIRED.getResourceId());
		builder.setPositiveButton(getString(R.string.update), this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The raw button index is turned into a DialogEvent. Only the positive button has an
		// action; any other result just lets the dialog close.
		DialogEvent event = createEvent(createEventTypeOnClick(dialog, which));

		if (event.is(DialogEvent.EventType.BUTTON_POSITIVE))
		{
			startActivity(Intents.openAppStore());
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
	}

	public static void show(FragmentManager manager)
	{
		newInstance("ApplicationUpdateDialog").show(manager, "ApplicationUpdateDialog");
	}

	public static ApplicationUpdateDialog newInstance(String tag)
	{
		ApplicationUpdateDialog dlg = new ApplicationUpdateDialog();
		dlg.setArguments(dlg.createBundle(tag));
		return dlg;
	}
}
