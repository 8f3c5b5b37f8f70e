// Stand-in for the maker's cz.eternal library: string tests and number formatting.
package cz.eternal.util;

import java.text.DecimalFormat;

public final class StringUtils {

    private StringUtils() {
    }

    /** Null or "" (blanks are not empty). */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isAllEmpty(String... values) {
        for (String value : values) {
            if (isNotEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllNotEmpty(String... values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /** Null becomes "". */
    public static String nevl(String s) {
        return s != null ? s : "";
    }

    /** The alternative when s is empty. */
    public static String nevl(String s, String alternative) {
        return isEmpty(s) ? alternative : s;
    }

    /** The number in the DecimalFormat pattern, in the default locale. */
    public static String fmtNumber(Number number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }
}
