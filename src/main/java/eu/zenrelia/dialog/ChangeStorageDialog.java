/*
 * Asks whether to switch the app's storage location. On "yes" it moves the app files and the map
 * database on a worker thread, records the choice, and then restarts the app. The target comes in
 * through the "isExternal" argument set by show(); true selects external storage.
 */
package eu.zenrelia.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.util.AppUtil;

public class ChangeStorageDialog extends DialogFragment implements DialogInterface.OnClickListener
{

	@Override
	public Dialog onCreateDialog(Bundle ins)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.change_storage_title);
		builder.setMessage(R.string.change_storage_message);
		builder.setPositiveButton(getString(R.string.yes), this);
		builder.setNegativeButton(getString(R.string.cancel), this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (DialogInterface.BUTTON_POSITIVE == which)
		{
			Bundle args = getArguments();

			final boolean isExternal = args.getBoolean("isExternal");
			// The activity is captured before the thread starts, because the fragment may already
			// be detached when the work finishes and getActivity() would then return null.
			final Activity activity = getActivity();

			// The four-argument show creates an indeterminate progress dialog that stays up while
			// the files move.
			final ProgressDialog progress = ProgressDialog.show(activity, getString(R.string.dialog_copy_storage_title), getString(R.string.dialog_copy_storage_text), true);

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The preference is written only after both moves return, so the stored choice
					// never runs ahead of the copy.
					AppUtil.moveAppFiles(isExternal);
					AppUtil.moveMapboxDB(isExternal);
					ZenreLia.App.getPreferences().setPreferredExternalStorage(isExternal);

					activity.runOnUiThread(new  Runnable()
					{
						@Override
						public void run()
						{
							// Dismissal errors are swallowed so the restart still runs, for
							// example when the progress window is no longer attached.
							try
							{
								progress.dismiss();
							}
							catch (Exception e){}

							AppUtil.doRestart(activity);
						}
					});
				}
			}).start();
		}
	}

	public static void show(FragmentManager manager, boolean isExternal)
	{
		ChangeStorageDialog dialog = new ChangeStorageDialog();

		Bundle bundle = new Bundle();
		bundle.putBoolean("isExternal", isExternal);
		dialog.setArguments(bundle);
		dialog.show(manager, "ChangeStorageDialog");
	}
}
