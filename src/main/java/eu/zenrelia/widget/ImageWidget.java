/*
 * Shows one image, loaded from a URI with the app's Picasso instance, in an aspect-ratio image
 * layout. When the URI is empty, map() does not start a load and leaves the image view untouched.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cz.eternal.BaseApp;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.widget.dynamics.ImageWidget.ImageViewHolder;
import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;

import eu.zenrelia.R;

public class ImageWidget extends NoIdDynamicWidget<ImageViewHolder> {

    private Uri imageUri = null;

    public ImageWidget(Uri path) {
        super();
        imageUri = path;
    }

    @Override
    public ImageViewHolder createViewHolder(View view) {
        ImageViewHolder holder = new ImageViewHolder();
        // The widget_aspect_ratio_image layout must contain the view with id image.
        holder.imageView = (ImageView) view.findViewById(R.id.image);
        return holder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_aspect_ratio_image;
    }

    @Override
    public void map(Context appContext, MapperContext ctx, ImageViewHolder holder) {
        super.map(appContext, ctx, holder);
        // Loads only for a non-empty URI; otherwise whatever the view last held stays.
        if (EmptinessChecker.isNotEmpty(imageUri))
            BaseApp.getPicasso().load(imageUri).into(holder.imageView);
    }
}
