// Stand-in for the maker's cz.eternal library: first non-null value.
package cz.eternal.util;

public final class NVL {

    private NVL() {
    }

    /** The first value that is not null, or null. */
    @SafeVarargs
    public static <T> T nvl(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** A null number counts as 0. */
    public static String intValueAsString(Integer value) {
        return value != null ? String.valueOf(value) : "0";
    }
}
