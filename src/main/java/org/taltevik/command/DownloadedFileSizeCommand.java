package org.taltevik.command;

import java.net.URL;

import org.taltevik.ImportContext;

/**
 * Adds the size of a file to be downloaded to the transfer total, when the configuration asks
 * for sizes ahead.
 */
public class DownloadedFileSizeCommand implements Command {

    private final URL url;

    public DownloadedFileSizeCommand(URL url) {
        this.url = url;
    }

    @Override
    public void perform(ImportContext context) {
        if (context.getConfig().isPrefetchFileSize()) {
            context.getProgress().setTotal(url, context.getConfig().getImporterHttpClient().size(url));
        }
    }

    @Override
    public boolean isModificating() {
        return false;
    }
}
