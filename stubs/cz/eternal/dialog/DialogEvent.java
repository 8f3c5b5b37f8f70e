// Stand-in for the maker's cz.eternal library: what happened in a BaseDialog.
package cz.eternal.dialog;

public class DialogEvent {

    public enum EventType {
        BUTTON_POSITIVE,
        BUTTON_NEGATIVE,
        BUTTON_NEUTRAL
    }

    private final EventType type;

    DialogEvent(EventType type) {
        this.type = type;
    }

    public boolean is(EventType type) {
        return this.type == type;
    }
}
