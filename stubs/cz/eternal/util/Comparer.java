// Stand-in for the maker's cz.eternal library: comparing a value with candidates.
package cz.eternal.util;

public final class Comparer {

    private Comparer() {
    }

    /** True when the value equals one of the candidates; null equals null. */
    public static boolean in(Object value, Object... candidates) {
        for (Object candidate : candidates) {
            if (value == null ? candidate == null : value.equals(candidate)) {
                return true;
            }
        }
        return false;
    }
}
