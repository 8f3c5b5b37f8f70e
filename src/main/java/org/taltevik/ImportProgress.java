package org.taltevik;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The bytes known per address of an import, summed for the transfer total. The importer also
 * reports its phase, the fetched address and the bytes done; nothing reads them back, so they are
 * not kept.
 */
public class ImportProgress {

    private final Map<String, Long> totals = new HashMap<String, Long>();

    public ImportProgress(ImporterConfig config) {
    }

    public void setPhase(int phase) {
    }

    public void setFetchURL(URL fetchURL) {
    }

    /** Size of the resource at url; the transfer total is the sum of these. */
    public synchronized void setTotal(URL url, long total) {
        totals.put(url.toString(), total);
    }

    /** Bytes of url transferred so far. */
    public void setProgress(URL url, long bytes) {
    }

    public synchronized long getTransferTotal() {
        long sum = 0;
        for (Long total : totals.values()) {
            sum += total;
        }
        return sum;
    }
}
