/*
 * Asks the user to confirm stopping the current recording with Yes and No buttons. A click is
 * wrapped in a `DialogEvent` from `BaseDialog`. Only Yes has an effect: it logs the discard and
 * stops recording through `RecordingManager` with the host activity. `show` sets the class-name
 * arguments and tag in the same way as the other `BaseDialog` subclasses.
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
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.RecordingManager;

public class StopRecordingDialog extends BaseDialog {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ZenreLia.App.getContext().getString(R.string.alertDialog_title_info));
		builder.setMessage(ZenreLia.App.getContext().getString(R.string.alertDialog_recording_stop_dialog));
		builder.setPositiveButton(getString(R.string.yes), this);
		builder.setNegativeButton(getString(R.string.no), this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The raw button index becomes an event type, so the check below compares event types
		// rather than `which` directly.
		DialogEvent event = createEvent(createEventTypeOnClick(dialog, which));
		
		if (event.is(DialogEvent.EventType.BUTTON_POSITIVE)) {
			AnalyticsHelper.logRecordingDiscart();
			// Needs the host activity, so this must run while the fragment is still attached.
			RecordingManager.stopRecording(getActivity());
		}
	}

	public static void show(FragmentManager fm) {
		StopRecordingDialog dialog = new StopRecordingDialog();
		dialog.setArguments(dialog.createBundle(StopRecordingDialog.class.getSimpleName()));
		dialog.show(fm, StopRecordingDialog.class.getSimpleName());

	}
}
