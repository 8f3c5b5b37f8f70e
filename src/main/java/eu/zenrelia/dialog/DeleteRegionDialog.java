/*
 * Confirmation dialog for removing one map area that does no deleting itself; show stores the
 * caller's listener and both buttons forward to it.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.zenrelia.R;

/**
 * Asks whether to delete a downloaded map area. The caller's listener gets the button.
 */
public class DeleteRegionDialog extends DialogFragment
{
	/**
	 * Set only by show, before the dialog is created; it isn't put into arguments or saved state.
	 */
	DialogInterface.OnClickListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so the listener field
		// survives instead of coming back null in a recreated fragment.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.delete_region_title);
		builder.setMessage(R.string.delete_region_message);
		builder.setPositiveButton(getString(R.string.yes), listener);
		builder.setNegativeButton(getString(R.string.cancel), listener);

		return builder.create();
	}

	public static void show(FragmentManager manager, DialogInterface.OnClickListener listener)
	{
		DeleteRegionDialog dialog = new DeleteRegionDialog();
		dialog.listener = listener;
		dialog.show(manager, "DeleteRegionDialog");
	}
}
