/*
 * Lets the user pick how to recommend the app from a list in an array resource. Any pick is logged
 * as a share. Index 0 opens an SMS with preset text, and index 1 opens an email with a preset
 * subject and body. It extends the framework `DialogFragment`, so `show` takes a framework
 * `FragmentManager`.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.eternal.util.Intents;

import eu.zenrelia.R;
import eu.zenrelia.util.AnalyticsHelper;

public class RecommendationTypeDialog extends DialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.recommendationTypeChooseTitle);
		builder.setItems(R.array.recommendationType, this);
		return builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {	
		AnalyticsHelper.logShare();
		// Indexes other than 0 and 1 are only logged, and nothing is started for them.
		if(which == 0){
			startActivity(Intents.sendSMS(getActivity(), null, getString(R.string.recommendation_sms_text)));
		}
		else if (which == 1){
			startActivity(Intents.sendEmail(null, getString(R.string.recommendation_email_subject), getString(R.string.recommendation_email_body)));
		}
	}

	/**
	 * Creates the dialog and shows it under a fixed tag.
	 */
	public static void show(FragmentManager manager){
		RecommendationTypeDialog dialog = new RecommendationTypeDialog();
		dialog.show(manager, "RecommendationTypeDialog");
	}
}
