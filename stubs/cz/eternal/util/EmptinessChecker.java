// Stand-in for the maker's cz.eternal library: emptiness tests for any kind of value.
package cz.eternal.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class EmptinessChecker {

    private EmptinessChecker() {
    }

    /** Null, an empty text, collection or map, or an array of length 0; any other value is not empty. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isNoneEmpty(Object... values) {
        for (Object value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNoneNull(Object... values) {
        for (Object value : values) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }
}
