package org.taltevik;

import java.io.File;
import java.util.Locale;

/**
 * Kind of a fetched import, by the extension of its file name.
 */
public enum TargetFileType {
    ZIP,
    XML,
    UNKNOWN;

    public static TargetFileType fromFileName(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".zip")) {
            return ZIP;
        } else if (name.endsWith(".xml")) {
            return XML;
        }
        return UNKNOWN;
    }
}
