/*
 * Shows up to three product photos in one row and opens the photo pager for the product when a
 * photo or the more-photos text is tapped. map chooses which photos fill the three slots, keeps
 * them in fields and loads them into the holder's image views; onClick reads those fields to pass
 * the tapped photo's guid to the pager. The fields therefore always reflect the latest map call.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.PhotoPagerActivity;
import eu.zenrelia.R;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.ProductTO;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.util.ImageType;
import eu.zenrelia.util.Images;

import java.util.List;

public class ProductPhotosWidget extends TagWidget<ProductPhotosWidget.ItemHolder> {

    /**
     * Photos in the three slots, set by map and read by onClick; null when a slot has no photo.
     */
    private Photo photo1;
    private Photo photo2;
    private Photo photo3;

    public ProductPhotosWidget(final ListPage page, final Tag tag) {
        super(page, tag);
    }

    @Override
    public void map(final Context context, final MapperContext mapperContext, final ItemHolder holder) {
        super.map(context, mapperContext, holder);

        // Nastavime fotky
        List<Photo> photos = tag.getProduct().getPhotos();
        // Up to three photos fill the slots from index 0; with four or more the first is skipped
        // and indices 1 to 3 are shown. Example: with five photos the second, third and fourth
        // appear.
        if (photos.size() < 4) {
            photo1 = photos.size() > 0 ? photos.get(0) : null;
            photo2 = photos.size() > 1 ? photos.get(1) : null;
            photo3 = photos.size() > 2 ? photos.get(2) : null;
        } else {
            photo1 = photos.size() > 1 ? photos.get(1) : null;
            photo2 = photos.size() > 2 ? photos.get(2) : null;
            photo3 = photos.size() > 3 ? photos.get(3) : null;
        }

        // All four views share this widget as listener; onClick tells them apart by view id.
        holder.photo1.setOnClickListener(this);
        holder.photo2.setOnClickListener(this);
        holder.photo3.setOnClickListener(this);
        holder.textView.setOnClickListener(this);

        // Nastavujeme obrazky do gridu
        if (photo1 != null) {
            Images.load(ImageType.PRODUCT_PHOTO, photo1, holder.photo1);
        } else {
            // An empty slot is hidden and takes no space in the row.
            holder.photo1.setVisibility(View.GONE);
        }

        if (photo2 != null) {
            Images.load(ImageType.PRODUCT_PHOTO, photo2, holder.photo2);
        } else {
            holder.photo2.setVisibility(View.GONE);
        }

        if (photo3 != null) {
            Images.load(ImageType.PRODUCT_PHOTO, photo3, holder.photo3);
        } else {
            holder.photo3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View aView) {
        ProductTO product = tag.getProduct();

        if (product != null) {
            if (aView.getId() == R.id.photo1) {
                // Opens the pager at the tapped photo, passing 0 as the photo guid when the slot
                // holds none.
                aView.getContext().startActivity(PhotoPagerActivity.intentForProduct(aView.getContext(), product.getGuid(), photo1 != null ? photo1.getGuid() : 0));
            } else if (aView.getId() == R.id.photo2) {
                aView.getContext().startActivity(PhotoPagerActivity.intentForProduct(aView.getContext(), product.getGuid(), photo2 != null ? photo2.getGuid() : 0));
            } else if (aView.getId() == R.id.photo3) {
                aView.getContext().startActivity(PhotoPagerActivity.intentForProduct(aView.getContext(), product.getGuid(), photo3 != null ? photo3.getGuid() : 0));
            } else if (aView.getId() == R.id.txtMorePhotos) {
                // 3. Vstup do zobrazeni vsech galerii
                if (!page.interceptItemClick(tag)) {
                    // Runs only when the page does not take the click for this tag itself, and
                    // opens the pager with 0 instead of a particular photo.
                    aView.getContext().startActivity(PhotoPagerActivity.intentForProduct(aView.getContext(), product.getGuid(), 0));
                }
            }
        }
    }

    @Override
    public ItemHolder createViewHolder(final View view) {
        ItemHolder holder = new ItemHolder();
        // Looks up the three image views and the more-photos text once per inflated layout.
        holder.photo1 = (ImageView) view.findViewById(R.id.photo1);
        holder.photo2 = (ImageView) view.findViewById(R.id.photo2);
        holder.photo3 = (ImageView) view.findViewById(R.id.photo3);
        holder.textView = (TextView) view.findViewById(R.id.txtMorePhotos);

        return holder;
    }

    public static ProductPhotosWidget fromTag(final ListPage page, final Tag tag) {
        return new ProductPhotosWidget(page, tag);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_product_photos;
    }

    /**
     * Holds the three photo slots and the more-photos text of the row.
     */
    public static class ItemHolder extends ViewHolder {

        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;
        public TextView textView;

    }

}
