package eu.zenrelia.billing;

/**
 * Snapshot of the download or delete running for one product, as PurchaseManager holds and
 * hands it to its listeners. A new snapshot is made for every change, so a listener may keep it.
 */
public class PurchaseStatus {

    public enum State {
        WAITING_FOR_DOWNLOAD,
        DOWNLOADING,
        WAITING_FOR_DELETE,
        DELETING,
        DONE
    }

    private final long productGuid;

    private final State state;

    private final int progress;

    /**
     * @param progress percent done, 0 to 100
     */
    PurchaseStatus(long productGuid, State state, int progress) {
        this.productGuid = productGuid;
        this.state = state;
        this.progress = progress;
    }

    public long getProductGuid() {
        return productGuid;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isDone() {
        return state == State.DONE;
    }

    public boolean isDownloading() {
        return state == State.DOWNLOADING;
    }

    public boolean isWaitingForDownload() {
        return state == State.WAITING_FOR_DOWNLOAD;
    }

    public boolean isDeleting() {
        return state == State.DELETING;
    }

    public boolean isWaitingForDelete() {
        return state == State.WAITING_FOR_DELETE;
    }
}
