package org.taltevik;

/**
 * Hears how many files the import downloads and each one that is done.
 */
public interface DownloadFileListener {

    void onTotaFileCountFigured(int totalFiles);

    void onFileDownloaded();
}
