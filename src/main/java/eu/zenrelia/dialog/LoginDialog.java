package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import eu.zenrelia.AccountManager;
import eu.zenrelia.R;

/**
 * Asks for e-mail and password and starts the login; the outcome reaches the settings screen
 * through the login listeners. Uses the framework DialogFragment, because the settings fragment
 * shows it with a framework FragmentManager.
 */
public class LoginDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private EditText editEmail;
	private EditText editPass;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
		editEmail = (EditText) v.findViewById(R.id.editEmail);
		editPass = (EditText) v.findViewById(R.id.editPass);
		builder.setTitle(R.string.settings_login_title);
		builder.setView(v);
		builder.setPositiveButton(getString(R.string.settings_login_title), this);
		builder.setNegativeButton(getString(R.string.cancel), this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			AccountManager.loginWithEmail(editEmail.getText().toString(), editPass.getText().toString());
		}
	}

	public static void show(FragmentManager manager) {
		LoginDialog dialog = new LoginDialog();
		dialog.show(manager, "LoginDialog");
	}
}
