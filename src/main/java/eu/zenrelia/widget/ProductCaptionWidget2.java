/*
 * Gives the same caption row and button behaviour as the widget that builds its own view, but
 * bound through the view-holder mapper: createViewHolder finds the layout's views and map fills
 * them for this widget's tag. The button caption is built by generateLabel and cached in label, so
 * rebinding reuses it without querying purchase state again. updatePurchaseStatus rebuilds the
 * cache, writes it to the last bound button and asks the page's adapter to redraw, so rows bound
 * later read the new text. onClick picks download, purchase or delete by the same state order as
 * the caption.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.MapperContext;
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

public class ProductCaptionWidget2 extends TagWidget<ProductCaptionWidget2.ItemHolder> {

    /**
     * Button from the most recent map call; null until the widget has been bound once.
     */
    private Button button = null;
    /**
     * Cached caption; null means not yet generated, so the first map call builds it.
     */
    private String label = null;

    public ProductCaptionWidget2(final ListPage page, final Tag tag) {
        super(page, tag);
    }

    public void updatePurchaseStatus() {
        // Rebuilt before the null check, so the cache is current even when no button has been
        // bound yet.
        label = generateLabel();
        if (button != null) {
            button.setText(label);
        }

        // The null checks let this run before the page or its adapter exist; notifying makes
        // rebound rows pick up the new label.
        if (page != null && page.adapter != null) {
            page.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the caption from purchase-manager state, download progress and stored product data
     * without touching any view, so it can run before binding.
     */
    public String generateLabel() {
        Context context = ZenreLia.App.getContext();

        PurchaseStatus purchaseStatus = PurchaseManager.getPurchase(tag.getGuid());
        // Progress is read only when no purchase entry exists, since only the later branches use
        // it.
        int percentDownloaded = (purchaseStatus != null ? 0 : DownloadProgressUtil.getDownloadedSizeForProduct(tag.getGuid()));
        // 0 and 100 both count as not partial and fall through to the stored-phase branch.
        boolean partiallyDownloaded = percentDownloaded > 0 && percentDownloaded < 100;

        // Stays empty when a purchase entry is in none of the four checked states, so the button
        // then shows no text.
        String label = "";
        if (purchaseStatus != null) {
            if (purchaseStatus.isDownloading()) {
                label = context.getString(R.string.purchase_downloading, purchaseStatus.getProgress());
            } else if (purchaseStatus.isWaitingForDownload()) {
                label = context.getString(R.string.purchase_waiting_for_downloading);
            } else if (purchaseStatus.isDeleting()) {
                label = context.getString(R.string.purchase_deleting,  purchaseStatus.getProgress());
            } else if (purchaseStatus.isWaitingForDelete()) {
                label = context.getString(R.string.purchase_waiting_for_delete);
            }
        } else if (partiallyDownloaded) {
            long totalMemmory = AppUtil.calculateSize(Products.createProductTO(tag.getGuid()).getDescription());
            // Example: 104,857,600 bytes at 40 percent gives 41,943,040 bytes downloaded.
            long downloadedMemory = (totalMemmory * percentDownloaded) / 100;

            String totalMemmoryMB = StringUtils.fmtNumber((totalMemmory / (1024 * 1024)), "###0");
            // Holds the size still missing: 104,857,600 − 41,943,040 = 62,914,560 bytes, shown as
            // "60" against a total of "100" after integer division by 1,048,576.
            String downloadedMemoryMB =  StringUtils.fmtNumber(((totalMemmory - downloadedMemory) / (1024 * 1024)), "###0");

            label = context.getString(R.string.purchase_partially_downloaded, downloadedMemoryMB, totalMemmoryMB);
        } else {
            ProductInfo productInfo = DB.loadProductInfo(tag.getGuid());
            Product product = DB.loadProduct(tag.getGuid());

            // DOWNLOADED wins over an empty store id, so a downloaded free product shows the
            // downloaded caption.
            if (ProductPhase.is(productInfo, ProductPhase.DOWNLOADED)) {
                label =  context.getResources().getString(R.string.purchase_downloaded);
            } else if (StringUtils.isEmpty(product.getStoreId())) {
                long memmory = AppUtil.calculateSize(Products.createProductTO(tag.getGuid()).getDescription());
                String megabytes = StringUtils.fmtNumber((memmory / (1024 * 1024)), "###0");
                label =  context.getResources().getString(R.string.purchase_download, megabytes);
            } else if (ProductPhase.is(productInfo, ProductPhase.FORSALE)) {
                // Without a price string the caption omits both price and size.
                if (StringUtils.isEmpty(productInfo.getPrice())) {
                    label =  context.getString(R.string.purchase_purchase);
                } else {
                    long memmory = AppUtil.calculateSize(Products.createProductTO(tag.getGuid()).getDescription());
                    String megabytes = StringUtils.fmtNumber((memmory / (1024 * 1024)), "###0");
                    label =  context.getString(R.string.purchase_purchase_price, productInfo.getPrice(), megabytes);
                }
            } else {
                // Any other phase, PURCHASED among them, gets the download caption with the size.
                long memmory = AppUtil.calculateSize(Products.createProductTO(tag.getGuid()).getDescription());
                String megabytes = StringUtils.fmtNumber((memmory / (1024 * 1024)), "###0");
                label =  context.getString(R.string.purchase_download, megabytes);
            }
        }

        return label;
    }

    @Override
    public void onClick(final View v) {
        Context context = v.getContext();

        PurchaseStatus purchaseStatus = PurchaseManager.getPurchase(tag.getGuid());
        // While a purchase entry exists the click is ignored until the state changes.
        if (purchaseStatus != null) {
            // Wait for next state
            return;
        }
        int percentDownloaded = DownloadProgressUtil.getDownloadedSizeForProduct(tag.getGuid());
        boolean partiallyDownloaded = percentDownloaded > 0 && percentDownloaded < 100;

        ProductInfo productInfo = DB.loadProductInfo(tag.getGuid());
        Product product = DB.loadProduct(tag.getGuid());

        // A partial download resumes before any phase check, free or purchased by whether the
        // store id is empty.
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
                // Buying starts only while the page is active; otherwise the click does nothing.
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

    @Override
    public void map(final Context context, final MapperContext mapperContext, final ItemHolder holder) {
        super.map(context, mapperContext, holder);

        ProductTO prod = tag.getProduct();

        holder.txtLine1.setText(prod.getDescription().getName());
        holder.txtLine2.setText(prod.getProductType().getTypeNameResourceId());

        // add actionListener
        holder.btnDetail.setOnClickListener(this);

        // Kept so updatePurchaseStatus can write a new caption straight to it.
        button = holder.btnDetail;
        // Only the first bind computes the label; later binds reuse the cache until
        // updatePurchaseStatus refreshes it.
        if (label == null) {
            label = generateLabel();
        }
        button.setText(label);
    }

    @Override
    public ItemHolder createViewHolder(final View view) {
        // Looks up each view once per inflated layout so every later map call can reuse them.
        ItemHolder holder = new ItemHolder();
        holder.itemWrapper = view.findViewById(R.id.itemWrapper);
        holder.txtLine1 = (TextView) view.findViewById(R.id.txtLine1);
        holder.txtLine2 = (TextView) view.findViewById(R.id.txtLine2);
        holder.btnDetail = (Button) view.findViewById(R.id.btnDetail);

        return holder;
    }

    public static ProductCaptionWidget2 fromTag(final ListPage page, final Tag tag) {
        return new ProductCaptionWidget2(page, tag);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_product_caption;
    }

    /**
     * Holds the caption layout's views, filled once in createViewHolder.
     */
    public static class ItemHolder extends ViewHolder {

        public View itemWrapper;
        public TextView txtLine1;
        public TextView txtLine2;
        public Button btnDetail;

    }

}
