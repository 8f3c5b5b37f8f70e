/*
 * A yes/no confirmation for removing a purchased product. On yes it hands the "productGuid"
 * argument and the context to PurchaseService.remove(). The title uses the track-deletion title
 * resource, and the message uses the purchase-removal resource.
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
import eu.zenrelia.billing.PurchaseService;

public class ProductDeleteDialog extends BaseDialog
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.track_delete_title));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.purchase_remove));
		builder.setPositiveButton(getString(R.string.yes), this);
		builder.setNegativeButton(getString(R.string.no), this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only BUTTON_POSITIVE acts; "no" just dismisses. The GUID reads as 0 if the argument is
		// absent.
		DialogEvent event = createEvent(createEventTypeOnClick(dialog, which));

		if (event.is(DialogEvent.EventType.BUTTON_POSITIVE))
		{
			PurchaseService.remove(getContext(), getArguments().getLong("productGuid"));
		}
	}

	public static void show(FragmentManager manager, long productGuid)
	{
		// show() puts the GUID into the arguments so it survives the fragment being recreated.
		ProductDeleteDialog dlg = new ProductDeleteDialog();
		Bundle bundle = dlg.createBundle("ProductDeleteDialog");
		bundle.putLong("productGuid", productGuid);
		dlg.setArguments(bundle);
		dlg.show(manager, "ProductDeleteDialog");
	}
}
