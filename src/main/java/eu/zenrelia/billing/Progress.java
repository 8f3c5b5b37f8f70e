package eu.zenrelia.billing;

import android.util.Log;

import eu.zenrelia.Error;

/**
 * The download or delete of one product as PurchaseService runs it. Every change goes to
 * PurchaseManager and, when one is set, to the product's notification. A download's percent
 * weighs the guide's files, its main map pack and its track map packs by the ratios AppUtil
 * estimates from their sizes.
 */
public class Progress {

    private static final String TAG = "Progress";

    // MapOfflineManager reports a region once per 5 percent done
    private static final int MAP_STEPS = 20;

    private final long productGuid;

    private PurchaseNotification purchaseNotification;

    private float mainMapRatio;

    private float mapsRatio;

    private int totalMaps;

    private int totalFiles;

    private int downloadedFiles;

    private int mainMapSteps;

    private int mapSteps;

    private boolean error;

    public Progress(long productGuid) {
        this.productGuid = productGuid;
    }

    public synchronized void setPurchaseNotification(PurchaseNotification purchaseNotification) {
        this.purchaseNotification = purchaseNotification;
    }

    public void waitingForDownload() {
        update(PurchaseStatus.State.WAITING_FOR_DOWNLOAD, 0);
    }

    public void waitingForDelete() {
        update(PurchaseStatus.State.WAITING_FOR_DELETE, 0);
    }

    /**
     * @param mainMapRatio share of the main map pack in the whole download
     * @param mapsRatio    share of the track map packs; the guide's files take the rest
     */
    public synchronized void setRatios(float mainMapRatio, float mapsRatio) {
        this.mainMapRatio = mainMapRatio;
        this.mapsRatio = mapsRatio;
    }

    public synchronized void setTotalMaps(int totalMaps) {
        this.totalMaps = totalMaps;
    }

    public synchronized void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
        downloadedFiles = 0;
        downloading();
    }

    public synchronized void fileDownloaded() {
        downloadedFiles++;
        downloading();
    }

    /** One more 5 percent step of the main map pack or of a track map pack. */
    public synchronized void mapDownloadingProgress(boolean mainmap) {
        if (mainmap) {
            mainMapSteps++;
        } else {
            mapSteps++;
        }
        downloading();
    }

    /** Marks that a map pack failed; the guide itself is kept. */
    public synchronized void setError(boolean error) {
        this.error = error;
    }

    public void deleting(int percent) {
        update(PurchaseStatus.State.DELETING, percent);
    }

    public void done() {
        if (error) {
            Log.w(TAG, "Product " + productGuid + " done with map pack errors");
        }
        update(PurchaseStatus.State.DONE, 100);
    }

    public void done(Error error) {
        PurchaseNotification notification = update(PurchaseStatus.State.DONE, 100);
        if (notification != null) {
            notification.failed(error);
        }
    }

    private void downloading() {
        float files = totalFiles > 0 ? (float) downloadedFiles / totalFiles : 0f;
        float mainMap = Math.min(mainMapSteps, MAP_STEPS) / (float) MAP_STEPS;
        float maps = totalMaps > 0 ? Math.min(mapSteps, MAP_STEPS * totalMaps) / (float) (MAP_STEPS * totalMaps) : 0f;
        float done = (1f - mainMapRatio - mapsRatio) * files + mainMapRatio * mainMap + mapsRatio * maps;
        update(PurchaseStatus.State.DOWNLOADING, Math.max(0, Math.min(100, (int) (100 * done))));
    }

    private synchronized PurchaseNotification update(PurchaseStatus.State state, int percent) {
        PurchaseStatus status = new PurchaseStatus(productGuid, state, percent);
        PurchaseManager.updatePurchase(status);
        if (purchaseNotification != null) {
            purchaseNotification.update(status);
        }
        return purchaseNotification;
    }
}
