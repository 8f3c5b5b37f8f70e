/*
 * Asks for a free-text comment after a low rating. The single positive button sends the typed text
 * to analytics and shows a thank-you toast. `onResume` focuses the text field and then opens the
 * soft keyboard for it.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cz.eternal.util.Toasts;

import eu.zenrelia.R;
import eu.zenrelia.util.AnalyticsHelper;

public class RateMessageDialog extends DialogFragment {
	
	private AlertDialog dialog;
	private EditText edtText;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate_message, null);
		// Kept as a field because both the button handler and `onResume` read this view.
		edtText = (EditText) v.findViewById(R.id.editRateMessage);

		builder.setView(v).setPositiveButton(R.string.rate_dialog_button_rate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AnalyticsHelper.logAppRatingCommented(edtText.getText().toString());
				Toasts.showLongToast(R.string.rate_dialog_thanks);
			}
		});
		
		// Only a positive button is set, so the dialog can be left only by sending or by the
		// default cancel actions such as back.
		return builder.create();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    edtText.requestFocus();
	    // The keyboard request is posted to run 100 ms later on the field's queue, after focus has
	    // been requested, and `SHOW_FORCED` asks for the keyboard explicitly.
	    edtText.postDelayed(new Runnable(){
	    	@Override
	    	public void run() {
	    		 //show keyboard
	    	    InputMethodManager imm = (InputMethodManager) RateMessageDialog.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    imm.showSoftInput(edtText, InputMethodManager.SHOW_FORCED);
	    	}
	    }, 100);
	}
}
