/*
 * An error dialog whose message the caller picks as a string resource ID. Its single install
 * button opens the app store. showDialog() passes the ID through newInstance(), which adds it to
 * the arguments under "message".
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

public class GooglePlayUpdateDialog extends BaseDialog
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.error_header);
		// The stored int must be a valid string resource ID, because getString throws
		// Resources.NotFoundException otherwise. A missing key reads as 0.
		builder.setMessage(getString(getArguments().getInt("message")));
		builder.setPositiveButton(getString(R.string.install), this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button starts the store intent; any other outcome just closes the
		// dialog.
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

	public static void showDialog(FragmentManager manager, int message)
	{
		newInstance("GooglePlayUpdateDialog", message).show(manager, "GooglePlayUpdateDialog");
	}

	public static GooglePlayUpdateDialog newInstance(String tag, int message)
	{
		GooglePlayUpdateDialog dlg = new GooglePlayUpdateDialog();
		Bundle bundle = dlg.createBundle(tag);
		bundle.putInt("message", message);
		dlg.setArguments(bundle);
		return dlg;
	}
}
