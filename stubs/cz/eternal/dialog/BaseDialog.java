// Stand-in for the maker's cz.eternal library: base of the app's support dialog fragments; it is
// the click listener of their buttons and turns a click into a DialogEvent.
package cz.eternal.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String ARG_TAG = "tag";

    /** The AlertDialog dismisses itself; subclasses act on the click. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /** A new argument bundle holding the dialog's tag; callers add their own values. */
    public Bundle createBundle(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TAG, tag);
        return bundle;
    }

    /** The event type of a button; null for anything that is not one of the three buttons. */
    protected DialogEvent.EventType createEventTypeOnClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return DialogEvent.EventType.BUTTON_POSITIVE;
            case DialogInterface.BUTTON_NEGATIVE:
                return DialogEvent.EventType.BUTTON_NEGATIVE;
            case DialogInterface.BUTTON_NEUTRAL:
                return DialogEvent.EventType.BUTTON_NEUTRAL;
            default:
                return null;
        }
    }

    protected DialogEvent createEvent(DialogEvent.EventType type) {
        return new DialogEvent(type);
    }
}
