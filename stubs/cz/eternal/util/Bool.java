// Stand-in for the maker's cz.eternal library: Boolean helpers.
package cz.eternal.util;

public final class Bool {

    private Bool() {
    }

    /** Null counts as false. */
    public static boolean value(Boolean b) {
        return b != null && b;
    }
}
