package org.taltevik;

/**
 * Hears how many files the import downloads and each one that is done.
 */
public interface DownloadFileListener {

    void onTotalFileCountFigured(int totalFiles);

    void onFileDownloaded();
}
