/*
 * A three-way prompt for a region that is being deleted: continue, cancel or delete. Every button
 * is routed to one listener supplied by the caller. The listener is kept in a plain field, not in
 * the arguments.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.zenrelia.R;

public class ContinueOrDeleteRegionDialog extends DialogFragment
{
	DialogInterface.OnClickListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps the listener field across configuration changes. A
		// recreated fragment would come back with the field null.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.delete_continue_title);
		builder.setMessage(R.string.delete_continue_message);
		// The listener tells the buttons apart by which: BUTTON_POSITIVE continues, BUTTON_NEUTRAL
		// cancels and BUTTON_NEGATIVE deletes. If no listener was set, every button only
		// dismisses.
		builder.setPositiveButton(getString(R.string.delete_continue_continue), listener);
		builder.setNeutralButton(getString(R.string.cancel), listener);
		builder.setNegativeButton(getString(R.string.delete_continue_delete), listener);

		return builder.create();
	}

	public void setOnClickListener(DialogInterface.OnClickListener _listener)
	{
		listener = _listener;
	}

	public static void show(FragmentManager manager, DialogInterface.OnClickListener listener)
	{
		ContinueOrDeleteRegionDialog dialog = new ContinueOrDeleteRegionDialog();
		dialog.setOnClickListener(listener);
		dialog.show(manager, "DeleteRegionDialog");
	}
}
