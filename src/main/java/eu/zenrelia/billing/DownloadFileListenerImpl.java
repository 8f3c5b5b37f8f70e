/*
 * Bridges the importer's download callbacks to Progress. Once the file count is known, the
 * downloaded count resets, and each finished file advances the percent.
 */
package eu.zenrelia.billing;

import org.taltevik.DownloadFileListener;

/**
 * Passes the importer's file downloads on to the product's progress.
 */
public class DownloadFileListenerImpl implements DownloadFileListener {

    private final Progress progress;

    public DownloadFileListenerImpl(Progress progress) {
        this.progress = progress;
    }

    @Override
    public void onTotalFileCountFigured(int totalFiles) {
        progress.setTotalFiles(totalFiles);
    }

    @Override
    public void onFileDownloaded() {
        progress.fileDownloaded();
    }
}
