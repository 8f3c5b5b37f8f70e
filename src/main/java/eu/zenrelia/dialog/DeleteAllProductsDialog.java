/*
 * Confirmation dialog whose yes button asks PurchaseService to remove all downloaded products;
 * cancel only closes it.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.zenrelia.R;
import eu.zenrelia.billing.PurchaseService;

/**
 * Asks whether to delete every downloaded guide. Yes hands the work to PurchaseService, which
 * keeps the purchases, so the guides can be downloaded again.
 */
public class DeleteAllProductsDialog extends DialogFragment implements DialogInterface.OnClickListener
{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.delete_all_products_title);
		builder.setMessage(R.string.delete_all_products_message);
		// Both buttons report to this fragment's onClick, which acts only on the positive one.
		builder.setPositiveButton(getString(R.string.yes), this);
		builder.setNegativeButton(getString(R.string.cancel), this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (DialogInterface.BUTTON_POSITIVE == which)
		{
			// The hosting activity serves as the Context for the service call.
			PurchaseService.removeAllProducts(getActivity());
		}
	}

	public static void show(FragmentManager manager)
	{
		DeleteAllProductsDialog dialog = new DeleteAllProductsDialog();
		// The tag names the fragment in the FragmentManager, so it can be found again by
		// findFragmentByTag.
		dialog.show(manager, "DeleteAllProductsDialog");
	}
}
