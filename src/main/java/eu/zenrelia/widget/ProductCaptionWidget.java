/*
 * Shows a product's name and type in one list row that builds its own view, with a button whose
 * caption and click action follow the product's purchase and download state. getView inflates the
 * row once, binds the texts, makes this widget the button's listener, then calls
 * updatePurchaseStatus to set the caption. The caption and the click check state in the same
 * order: an active purchase-manager entry, then a partial download, then the stored product phase
 * and store id. updatePurchaseStatus can be called again whenever that state changes, but does
 * nothing until getView has created the button.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.billing.PurchaseManager;
import eu.zenrelia.billing.PurchaseService;
import eu.zenrelia.billing.PurchaseStatus;
import eu.zenrelia.dialog.ProductDeleteDialog;
import eu.zenrelia.entity.Product;
import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.enums.ProductPhase;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.ProductTO;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.DownloadProgressUtil;
import eu.zenrelia.util.Products;

public class ProductCaptionWidget extends TagWidget<ViewHolder> {

    /**
     * Cached row view, built once in getView; onRemove clears it so the next getView inflates and
     * binds a fresh one.
     */
    private View convertView = null;
    /**
     * Button of the bound row; updatePurchaseStatus skips all its work while this is still null.
     */
    private Button button = null;

    public ProductCaptionWidget(final ListPage page, final Tag tag) {
        super(page, tag);
    }

    @Override
    public View getView(final Context context, final LayoutInflater inflater) {
        // Reusing the cached view means texts and listener are bound only on the first call; later
        // calls return the same instance unchanged.
        if (convertView == null) {
            convertView = inflate(inflater);

            TextView txtLine1 = convertView.findViewById(R.id.txtLine1);
            TextView txtLine2 = convertView.findViewById(R.id.txtLine2);
            button = (Button) convertView.findViewById(R.id.btnDetail);

            // update views
            ProductTO prod = tag.getProduct();

            txtLine1.setText(prod.getDescription().getName());
            txtLine2.setText(prod.getProductType().getTypeNameResourceId());

            // add actionListener
            button.setOnClickListener(this);

            // Sets the first caption; later state changes need another explicit
            // updatePurchaseStatus call.
            updatePurchaseStatus();
        }
        return convertView;
    }

    @Override
    public void onRemove() {
        // Only the view is dropped; the button field keeps pointing at the old button until
        // getView runs again.
        convertView = null;
    }

    public void updatePurchaseStatus() {
        if (button != null) {
            // Uses the application context, so captions can be refreshed without a view at hand.
            Context context = ZenreLia.App.getContext();

            PurchaseStatus purchaseStatus = PurchaseManager.getPurchase(tag.getGuid());
            // The download-progress lookup is skipped while a purchase entry exists, because that
            // branch never reads the percentage.
            int percentDownloaded = (purchaseStatus != null ? 0 : DownloadProgressUtil.getDownloadedSizeForProduct(tag.getGuid()));
            // Strictly between 0 and 100, so 0 (not started) and 100 (complete) both fall through
            // to the stored-phase branch.
            boolean partiallyDownloaded = percentDownloaded > 0 && percentDownloaded < 100;

            // A status in none of the four checked states leaves the previous caption on the
            // button.
            if (purchaseStatus != null) {
                if (purchaseStatus.isDownloading()) {
                    button.setText(context.getString(R.string.purchase_downloading, purchaseStatus.getProgress()));
                } else if (purchaseStatus.isWaitingForDownload()) {
                    button.setText(context.getString(R.string.purchase_waiting_for_downloading));
                } else if (purchaseStatus.isDeleting()) {
                    button.setText(context.getString(R.string.purchase_deleting,  purchaseStatus.getProgress()));
                } else if (purchaseStatus.isWaitingForDelete()) {
                    button.setText(context.getString(R.string.purchase_waiting_for_delete));
                }
            } else if (partiallyDownloaded) {
                long totalMemmory = AppUtil.calculateSize(Products.createProductTO(tag.getGuid()).getDescription());
                // Example: a total of 104,857,600 bytes at 40 percent gives 41,943,040 bytes
                // downloaded.
                long downloadedMemory = (totalMemmory * percentDownloaded) / 100;

                String totalMemmoryMB = StringUtils.fmtNumber((totalMemmory / (1024 * 1024)), "###0");
                // Holds the size still missing, not the downloaded size: for the example
                // 104,857,600 − 41,943,040 = 62,914,560 bytes, which integer division by 1,048,576
                // turns into "60", with the total shown as "100".
                String downloadedMemoryMB =  StringUtils.fmtNumber(((totalMemmory - downloadedMemory) / (1024 * 1024)), "###0");

                String text = context.getString(R.string.purchase_partially_downloaded, downloadedMemoryMB, totalMemmoryMB);
                button.setText(text);
            } else {
                ProductInfo productInfo = DB.loadProductInfo(tag.getGuid());
                Product product = DB.loadProduct(tag.getGuid());

                // DOWNLOADED is checked before the store id, so a downloaded free product shows
                // the downloaded caption rather than its size.
                if (ProductPhase.is(productInfo, ProductPhase.DOWNLOADED)) {
                    button.setText(context.getResources().getString(R.string.purchase_downloaded));
                } else if (StringUtils.isEmpty(product.getStoreId())) {
                    long memmory = AppUtil.calculateSize(Products.createProductTO(tag.getGuid()).getDescription());
                    // Integer division truncates to whole megabytes: 1,572,863 bytes shows as "1",
                    // and anything under 1,048,576 bytes as "0".
                    String megabytes = StringUtils.fmtNumber((memmory / (1024 * 1024)), "###0");
                    button.setText(context.getResources().getString(R.string.purchase_download, megabytes));
                } else if (ProductPhase.is(productInfo, ProductPhase.FORSALE)) {
                    // Without a price string the caption leaves out both the price and the size.
                    if (StringUtils.isEmpty(productInfo.getPrice())) {
                        button.setText(context.getString(R.string.purchase_purchase));
                    } else {
                        long memmory = AppUtil.calculateSize(Products.createProductTO(tag.getGuid()).getDescription());
                        String megabytes = StringUtils.fmtNumber((memmory / (1024 * 1024)), "###0");
                        button.setText(context.getString(R.string.purchase_purchase_price, productInfo.getPrice(), megabytes));
                    }
                } else {
                    // Any other phase, PURCHASED among them, gets a download caption with the
                    // size.
                    long memmory = AppUtil.calculateSize(Products.createProductTO(tag.getGuid()).getDescription());
                    String megabytes = StringUtils.fmtNumber((memmory / (1024 * 1024)), "###0");
                    button.setText(context.getString(R.string.purchase_download, megabytes));
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        Context context = v.getContext();

        PurchaseStatus purchaseStatus = PurchaseManager.getPurchase(tag.getGuid());
        // While a purchase entry exists clicks are ignored, matching the progress caption shown in
        // that state.
        if (purchaseStatus != null) {
            // Wait for next state
            return;
        }
        // Unlike updatePurchaseStatus, progress is always read here, since the purchase-entry case
        // has already returned.
        int percentDownloaded = DownloadProgressUtil.getDownloadedSizeForProduct(tag.getGuid());
        boolean partiallyDownloaded = percentDownloaded > 0 && percentDownloaded < 100;

        ProductInfo productInfo = DB.loadProductInfo(tag.getGuid());
        Product product = DB.loadProduct(tag.getGuid());

        // A partial download is resumed before any phase check, taking the free or purchased path
        // by whether the store id is empty.
        if (partiallyDownloaded) {
            if (StringUtils.isEmpty(product.getStoreId())) {
                // continue in download gratis product
                PurchaseService.downloadGratis(context, product.getGuid());
            } else {
                // continue in purchase product
                PurchaseService.downloadPurchased(context, product.getGuid());
            }
        } else if (ProductPhase.is(productInfo, ProductPhase.DOWNLOADED)) {
            // delete downloaded product
            ProductDeleteDialog.show(page.toolbar.getActivity().getSupportFragmentManager(), product.getGuid());
        } else if (StringUtils.isEmpty(product.getStoreId())) {
            // download gratis product
            PurchaseService.downloadGratis(context, product.getGuid());
        } else if (ProductPhase.is(productInfo, ProductPhase.FORSALE)) {
            // buy product
            if (page.active) {
                // A purchase starts only while the page is active; otherwise the click does
                // nothing.
                PurchaseService.buyProduct(page.toolbar.getActivity(), product.getStoreId());
            }
        } else if (ProductPhase.is(productInfo, ProductPhase.PURCHASED)) {
            // download purchased product
            PurchaseService.downloadPurchased(context, product.getGuid());
        } else {
            // delete downloaded product
            ProductDeleteDialog.show(page.toolbar.getActivity().getSupportFragmentManager(), product.getGuid());
        }
    }

    /**
     * Factory with the same effect as the constructor.
     */
    public static ProductCaptionWidget fromTag(final ListPage page, final Tag tag) {
        return new ProductCaptionWidget(page, tag);
    }

    @Override
    public int getViewLayoutId() {
        // Same layout as the view-holder variant of this caption row.
        return R.layout.widget_product_caption;
    }

    @Override
    public boolean isRecycleView() {
        return false;
    }

}
