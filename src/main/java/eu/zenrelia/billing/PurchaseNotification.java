/*
 * Shows the download or delete state of one product as a single system notification, posted under
 * an id derived from the product guid so each call replaces the previous one. update cancels it
 * when the status is done and otherwise posts an ongoing progress notification; failed reposts the
 * same id with the error text. Both go through the private builder for title, icon, time and
 * channel.
 */
package eu.zenrelia.billing;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import eu.zenrelia.R;
import eu.zenrelia.entity.Product;
import eu.zenrelia.entity.ProductDescription;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.NotificationUtils;
import eu.zenrelia.util.Products;

/**
 * The notification that shows a product's download or delete while PurchaseService works on it,
 * one per product. A done status removes it; a failure replaces it with the error message.
 */
public class PurchaseNotification {

    // Far from the recording service's notification id
    private static final int NOTIFICATION_ID_BASE = 200000;

    private final Context context;

    /**
     * The same guid always gives the same id, e.g. guid 42 maps to 200042; the long is cast to
     * int, so only its low 32 bits count.
     */
    private final int id;

    private final String title;

    public PurchaseNotification(Context context, long productGuid) {
        this.context = context.getApplicationContext();
        this.id = NOTIFICATION_ID_BASE + (int) productGuid;
        Product product = DB.loadProduct(productGuid);
        ProductDescription description = product != null ? Products.selectByPreferredLanguage(product.getProductDescriptions()) : null;
        // Falls back to the generic downloading name when the product isn't in the database or has
        // no description chosen for the preferred language.
        this.title = description != null ? description.getName() : context.getString(R.string.channel_downloading_name);
    }

    public void update(PurchaseStatus purchaseStatus) {
        if (purchaseStatus.isDone()) {
            manager().cancel(id);
            return;
        }
        String text;
        if (purchaseStatus.isDownloading()) {
            text = context.getString(R.string.purchase_downloading, purchaseStatus.getProgress());
        } else if (purchaseStatus.isDeleting()) {
            text = context.getString(R.string.purchase_deleting, purchaseStatus.getProgress());
        } else if (purchaseStatus.isWaitingForDelete()) {
            text = context.getString(R.string.purchase_waiting_for_delete);
        } else {
            // Any state not matched above, including waiting for download, ends here.
            text = context.getString(R.string.purchase_waiting_for_downloading);
        }
        // Only active work shows a real bar; waiting states pass indeterminate = true, so progress
        // 40 is drawn as 40 of 100 while downloading but ignored while waiting.
        boolean running = purchaseStatus.isDownloading() || purchaseStatus.isDeleting();
        NotificationCompat.Builder builder = builder(text)
                .setOngoing(true)
                .setProgress(100, purchaseStatus.getProgress(), !running);
        manager().notify(id, builder.build());
    }

    public void failed(eu.zenrelia.Error error) {
        // Reusing the id replaces the ongoing notification; this builder isn't marked ongoing and
        // auto-cancels, so the error can be dismissed.
        manager().notify(id, builder(context.getString(error.getResourceId())).setAutoCancel(true).build());
    }

    private NotificationCompat.Builder builder(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_logo)
                .setWhen(System.currentTimeMillis());
        NotificationUtils.handleDownloadingChannel(context, builder);
        return builder;
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
