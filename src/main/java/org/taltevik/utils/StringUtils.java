package org.taltevik.utils;

import java.io.File;

public final class StringUtils {

    private StringUtils() {
    }

    /** child under parent; a null parent leaves child alone. */
    public static File combinePath(String parent, String child) {
        return new File(parent, child);
    }
}
