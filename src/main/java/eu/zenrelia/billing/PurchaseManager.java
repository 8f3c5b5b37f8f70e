/*
 * A process-wide static registry: Progress calls updatePurchase as a product's download or delete
 * moves on, and screens such as MainActivity register to hear each change. Every public method
 * synchronizes on the class, so the map, the set and both listener lists share one lock.
 * Notifications are posted to the main looper rather than called inline, so they run after the
 * caller's lock is released and in the order they were posted.
 */
package eu.zenrelia.billing;

import android.os.Handler;
import android.os.Looper;

import eu.zenrelia.enums.BackgroundActivity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, per product, the status of the download or delete in progress, and which background
 * activities run. Changes may come from any thread; listeners are always called on the main
 * thread.
 */
public final class PurchaseManager {

    public interface BackgroundActivityListener {
        void onBackgroundActivityChanged(BackgroundActivity backgroundActivity);
    }

    public interface PurchaseStatusListener {
        void onPurchaseStatusChanged(PurchaseStatus purchaseStatus);
    }

    /**
     * Holds only products whose status is not done. updatePurchase removes the entry on a done
     * status, so a missing key means nothing is in progress.
     */
    private static final Map<Long, PurchaseStatus> purchases = new HashMap<Long, PurchaseStatus>();

    private static final Set<BackgroundActivity> backgroundActivities = EnumSet.noneOf(BackgroundActivity.class);

    private static final List<BackgroundActivityListener> backgroundActivityListeners = new ArrayList<BackgroundActivityListener>();

    private static final List<PurchaseStatusListener> purchaseStatusListeners = new ArrayList<PurchaseStatusListener>();

    private PurchaseManager() {
    }

    /**
     * Forgets every status, telling listeners that each of them is done.
     */
    public static synchronized void clear() {
        // Each listener hears DONE at 100 for every stored product before the map empties. The
        // posted runnables hold only the status objects, not the map.
        for (Long guid : purchases.keySet()) {
            firePurchaseStatusChanged(new PurchaseStatus(guid, PurchaseStatus.State.DONE, 100));
        }
        purchases.clear();
    }

    /**
     * Returns null when no operation is active for the product.
     */
    public static synchronized PurchaseStatus getPurchase(long productGuid) {
        return purchases.get(productGuid);
    }

    /**
     * Stores the new status (a done one removes the product's entry) and tells the listeners.
     */
    static synchronized void updatePurchase(PurchaseStatus purchaseStatus) {
        // Example: DOWNLOADING at 40 for product 7 replaces the earlier entry for 7. A later DONE
        // deletes it, and getPurchase(7) then returns null.
        if (purchaseStatus.isDone()) {
            purchases.remove(purchaseStatus.getProductGuid());
        } else {
            purchases.put(purchaseStatus.getProductGuid(), purchaseStatus);
        }
        // Listeners are told even when the status repeats an earlier one; nothing compares it with
        // the stored entry.
        firePurchaseStatusChanged(purchaseStatus);
    }

    public static synchronized boolean isBackgroundActivity(BackgroundActivity backgroundActivity) {
        return backgroundActivities.contains(backgroundActivity);
    }

    public static synchronized void backgroundActivityStarted(BackgroundActivity backgroundActivity) {
        // The EnumSet holds each activity at most once, so starting one twice and finishing it
        // once leaves it not running. Listeners hear both changes.
        backgroundActivities.add(backgroundActivity);
        fireBackgroundActivityChanged(backgroundActivity);
    }

    public static synchronized void backgroundActivityFinished(BackgroundActivity backgroundActivity) {
        backgroundActivities.remove(backgroundActivity);
        fireBackgroundActivityChanged(backgroundActivity);
    }

    public static synchronized void addBackgroundActivityListener(BackgroundActivityListener listener) {
        backgroundActivityListeners.add(listener);
    }

    public static synchronized void removeBackgroundActivityListener(BackgroundActivityListener listener) {
        backgroundActivityListeners.remove(listener);
    }

    public static synchronized void addPurchaseStatusListener(PurchaseStatusListener listener) {
        purchaseStatusListeners.add(listener);
    }

    public static synchronized void removePurchaseStatusListener(PurchaseStatusListener listener) {
        purchaseStatusListeners.remove(listener);
    }

    private static void fireBackgroundActivityChanged(final BackgroundActivity backgroundActivity) {
        // A new Handler on the main looper for each call. The listener snapshot is taken when the
        // runnable runs, so a listener added after posting but before running still hears this
        // change.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BackgroundActivityListener listener : listeners(backgroundActivityListeners)) {
                    listener.onBackgroundActivityChanged(backgroundActivity);
                }
            }
        });
    }

    private static void firePurchaseStatusChanged(final PurchaseStatus purchaseStatus) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (PurchaseStatusListener listener : listeners(purchaseStatusListeners)) {
                    listener.onPurchaseStatusChanged(purchaseStatus);
                }
            }
        });
    }

    /**
     * A copy, so a listener may add or remove listeners while it is called.
     */
    private static synchronized <L> List<L> listeners(List<L> listeners) {
        return new ArrayList<L>(listeners);
    }
}
