/*
 * Binds a product's summary into a list row: title, counts of tracks, points of interest and
 * photos, a phase badge and a thumbnail. createViewHolder finds the views once per layout, and map
 * fills them from the tag's product each time the row is bound. The whole row sends its clicks to
 * this widget.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.eternal.util.NVL;
import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.ImageViewHolder;
import cz.eternal.widget.dynamics.MapperContext;

import eu.zenrelia.R;
import eu.zenrelia.entity.ProductDescription;
import eu.zenrelia.enums.ProductPhase;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.ProductTO;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.util.ImageType;
import eu.zenrelia.util.Images;

public class ProductWidget extends TagWidget<ProductWidget.ItemHolder> {

    public ProductWidget(final ListPage page, final Tag tag) {
        super(page, tag);
    }

    @Override
    public void map(final Context context, final MapperContext mapperContext, final ItemHolder holder) {
        super.map(context, mapperContext, holder);

        ProductTO product = tag.getProduct();
        ProductDescription description = product.getDescription();

        holder.txtTitle.setText(description.getName());
        // The title is hidden when the name is empty, so it takes no space in the row.
        holder.txtTitle.setVisibility(StringUtils.isEmpty(description.getName()) ? View.GONE : View.VISIBLE);
        holder.txtTracksCount.setText(NVL.intValueAsString(description.getNumberOfTracks()));
        // Puts the product type's icon to the left of the track count; the zeros leave the other
        // sides without a drawable.
        holder.txtTracksCount.setCompoundDrawablesWithIntrinsicBounds(product.getProductType().getDescIconResourceId(), 0, 0, 0);
        holder.txtPoisCount.setText(NVL.intValueAsString(description.getNumberOfPois()));
        holder.txtPhotosCount.setText(NVL.intValueAsString(description.getNumberOfPhotos()));

        // A downloaded product shows the downloaded badge even when free; the free badge goes only
        // to products not downloaded with an empty store id, and all others show no badge.
        if (product.getPhase() != null && product.getPhase() == ProductPhase.DOWNLOADED) {
            holder.imgPhase.setImageResource(R.drawable.product_phase_downloaded);
            holder.imgPhase.setVisibility(View.VISIBLE);
        } else {
            if (StringUtils.isEmpty(product.getStoreId())) {
                holder.imgPhase.setImageResource(R.drawable.product_phase_free_of_charge);
                holder.imgPhase.setVisibility(View.VISIBLE);
            } else {
                holder.imgPhase.setVisibility(View.GONE);
            }
        }

        // Classical item click
        holder.itemWrapper.setOnClickListener(this);
        // Loads the product thumbnail into the image view that createViewHolder stored in the base
        // holder's field.
        Images.load(ImageType.PRODUCT_THUMBNAIL, product, holder.imageView);
    }

    @Override
    public ItemHolder createViewHolder(final View view) {
        // Looks up every row view once per inflated layout; imageView is a field of the base image
        // holder.
        ItemHolder holder = new ItemHolder();
        holder.itemWrapper = view.findViewById(R.id.itemWrapper);
        holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        holder.imageView = (ImageView) view.findViewById(R.id.thumbnail);
        holder.imgPhase = (ImageView) view.findViewById(R.id.imgPhase);
        holder.txtTracksCount = (TextView) view.findViewById(R.id.txtTracksCount);
        holder.txtPoisCount = (TextView) view.findViewById(R.id.txtPoisCount);
        holder.txtPhotosCount = (TextView) view.findViewById(R.id.txtPhotosCount);

        return holder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_product;
    }

    /**
     * Builds on the image holder, whose imageView receives the product thumbnail.
     */
    public static class ItemHolder extends ImageViewHolder {

        public View itemWrapper;
        public TextView txtTitle;
        public ImageView imgPhase;
        public TextView txtTracksCount;
        public TextView txtPoisCount;
        public TextView txtPhotosCount;

    }

}
