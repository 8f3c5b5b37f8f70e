package org.taltevik;

/**
 * Lets the application rewrite the address of a file before it is downloaded.
 */
public interface DownloadFileInterceptor {

    /** The address to download instead of url, for the attribute of the named entity. */
    String interceptUrl(String entityName, String attributeName, String url);
}
