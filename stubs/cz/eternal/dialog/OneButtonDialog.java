// Stand-in for the maker's cz.eternal library: a message dialog with a title and one button.
package cz.eternal.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class OneButtonDialog extends BaseDialog {

    private static final String TAG = "OneButtonDialog";

    public static void show(FragmentManager manager, String title, String message) {
        show(manager, title, message, null, true);
    }

    /** A null button text gives the platform's OK label. */
    public static void show(FragmentManager manager, String title, String message, String buttonText, boolean cancelable) {
        OneButtonDialog dialog = new OneButtonDialog();
        Bundle bundle = dialog.createBundle(TAG);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("button", buttonText);
        dialog.setArguments(bundle);
        dialog.setCancelable(cancelable);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("title"));
        builder.setMessage(args.getString("message"));
        String button = args.getString("button");
        builder.setPositiveButton(button != null ? button : getString(android.R.string.ok), this);
        return builder.create();
    }
}
