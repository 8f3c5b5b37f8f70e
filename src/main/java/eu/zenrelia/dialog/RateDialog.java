/*
 * Shows a five-star rating dialog and sends the user on based on the chosen score. Tapping a star
 * stores `rate`, fills every star up to the tapped one and enables the positive button, which
 * `onResume` disables. The positive button logs the score and marks the app as rated. A score of 4
 * or 5 then opens the store listing; a lower score opens `RateMessageDialog` to ask for written
 * feedback. The neutral button just cancels.
 */
package eu.zenrelia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.util.AnalyticsHelper;

public class RateDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Star view IDs in on-screen order: index i means a rating of i + 1, and `buttons` holds the
	 * matching views at the same indexes.
	 */
	private int[] stars = new int[] { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 };
	private AlertDialog dialog;
	/**
	 * Stays null until a star is tapped; the positive button is only enabled by `onClick`, after
	 * this is set.
	 */
	private Integer rate;
	private ImageButton[] buttons = new ImageButton[5];

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);
		
		for (int i = 0; i < stars.length; i++) {
			buttons[i] = (ImageButton) v.findViewById(stars[i]);
			buttons[i].setOnClickListener(this);
		}
		
		builder.setView(v).setNeutralButton(R.string.rate_dialog_button_not_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				RateDialog.this.getDialog().cancel();
			}
		}).setPositiveButton(R.string.rate_dialog_button_rate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AnalyticsHelper.logAppRatingAccepted(rate);
				ZenreLia.App.getPreferences().setApplicationRated(true);
				
				// If has great rate, send it to Google Play, otherwise show form
				if (rate >= 4) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.zenrelia")));
					} catch (ActivityNotFoundException anf) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=eu.zenrelia")));
					}
				} else {
					new RateMessageDialog().show(getActivity().getSupportFragmentManager(), "rateApp");
				}
			}
		});

		dialog = builder.create();
		return dialog;
	}
			
	/* when dialog is shown, disable positive button */
    @Override
    public void onResume() {
        super.onResume();
        // The button is disabled here and not in `onCreateDialog` because `AlertDialog` creates
        // its buttons only once the dialog is shown.
        AlertDialog d = (AlertDialog) getDialog();
        if(d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
        }
    }

	@Override
	public void onClick(View v) {
		// Find clicked star
		int pos = findIndex(v);
		// For example, tapping the third star gives pos 2 and rate 3, and the loops below draw
		// stars 0 to 2 as active and 3 to 4 as inactive.
		rate = pos + 1;
		
		// Reset stars
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setImageResource(R.drawable.star_innactive);
		}
		
		// Select stars
		for (int i = 0; i <= pos; i++) {
			buttons[i].setImageResource(R.drawable.star);
		}
		
		// Enable positive button
		Button btn = dialog.getButton(Dialog.BUTTON_POSITIVE);
		btn.setEnabled(true);
	}

	private int findIndex(View v) {
		for (int i = 0; i < stars.length; i++) {
			if (stars[i] == v.getId()) {
				return i;
			}
		}
		// A view whose ID is not in `stars` counts as the last star, which gives a rating of 5.
		return stars.length - 1;
	}
}
