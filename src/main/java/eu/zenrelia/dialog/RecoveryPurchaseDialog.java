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
 * Asks whether to restore purchases and prices from the store. Yes starts the recovery in
 * PurchaseService, which reports its errors. A framework DialogFragment, like the other dialogs
 * Settings shows through its framework FragmentManager.
 */
public class RecoveryPurchaseDialog extends DialogFragment implements DialogInterface.OnClickListener
{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.recovery_purchase_title);
		builder.setMessage(R.string.recovery_purchase_message);
		builder.setPositiveButton(getString(R.string.yes), this);
		builder.setNegativeButton(getString(R.string.cancel), this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (DialogInterface.BUTTON_POSITIVE == which)
		{
			PurchaseService.recoverProducts(getActivity(), true);
		}
	}

	public static void show(FragmentManager manager)
	{
		RecoveryPurchaseDialog dialog = new RecoveryPurchaseDialog();
		dialog.show(manager, "RecoveryPurchaseDialog");
	}
}
