package org.taltevik;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Where an import is: its phase (1 fetch, 2 download, 3 unzip, 4 parse, 5 data types, 6 merge,
 * 9 non-modifying commands, 8 modifying commands) and the bytes known and done per address.
 */
public class ImportProgress {

    private int phase;
    private URL fetchURL;
    private final Map<String, Long> totals = new HashMap<String, Long>();
    private final Map<String, Long> done = new HashMap<String, Long>();

    public ImportProgress(ImporterConfig config) {
    }

    public synchronized void setPhase(int phase) {
        this.phase = phase;
    }

    public synchronized void setFetchURL(URL fetchURL) {
        this.fetchURL = fetchURL;
    }

    /** Size of the resource at url; the transfer total is the sum of these. */
    public synchronized void setTotal(URL url, long total) {
        totals.put(url.toString(), total);
    }

    /** Bytes of url transferred so far. */
    public synchronized void setProgress(URL url, long bytes) {
        done.put(url.toString(), bytes);
    }

    public synchronized long getTransferTotal() {
        long sum = 0;
        for (Long total : totals.values()) {
            sum += total;
        }
        return sum;
    }
}
