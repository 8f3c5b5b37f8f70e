package org.taltevik;

import java.net.URL;

/**
 * Lets the application name the file the import document is saved to.
 */
public interface ImporterDelegate {

    /** File name with its extension (".xml" or ".zip"), or null for the URL's own name. */
    String resolveImportFileName(URL url);
}
