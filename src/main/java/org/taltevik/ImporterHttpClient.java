package org.taltevik;

import java.io.File;
import java.net.URL;

/**
 * Fetches the import document and the files it names. destFileName is a path relative to a
 * storage root (see StorageHelper.saveFile); the returned file holds the body.
 */
public interface ImporterHttpClient {

    /** Length of the resource, 0 when unknown. */
    long size(URL url);

    /** Sends the parameters form-encoded in the body. */
    File post(URL url, String destFileName, Parameters parameters, ImportProgress progress);

    /** Sends the parameters in the query. */
    File get(URL url, String destFileName, Parameters parameters, ImportProgress progress);

    void close();
}
