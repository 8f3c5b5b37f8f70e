package org.taltevik.command;

import java.net.URL;

import org.taltevik.ImportContext;

/**
 * Downloads a file the document names to its path relative to a storage root.
 */
public class DownloadFileCommand implements Command {

    private final URL url;
    private final String destFileName;

    public DownloadFileCommand(URL url, String destFileName) {
        this.url = url;
        this.destFileName = destFileName;
    }

    @Override
    public void perform(ImportContext context) {
        context.getConfig().getImporterHttpClient().get(url, destFileName, null, context.getProgress());
    }

    @Override
    public boolean isModificating() {
        return false;
    }
}
