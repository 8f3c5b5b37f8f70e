/*
 * Shows one legend row: an icon given as a drawable resource id and a label beside it, in the
 * widget_legend layout. createViewHolder finds the txtLabel and thumbnail views, and map() fills
 * them on every bind.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.eternal.widget.dynamics.ImageViewHolder;
import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;

import eu.zenrelia.R;

public class LegendWidget extends NoIdDynamicWidget<LegendWidget.ItemHolder> {

    private String label;
    private int resourceId;

    public LegendWidget(int resource, String label) {
        super();
        this.resourceId = resource;
        this.label = label;
    }

    @Override
    public void map(final Context context, MapperContext mapperContext, final LegendWidget.ItemHolder holder) {
        super.map(context, mapperContext, holder);
        holder.txtTitle.setText(label);
        // resourceId is a drawable resource, set directly on the thumbnail.
        holder.imageView.setImageResource(resourceId);
    }

    @Override
    public LegendWidget.ItemHolder createViewHolder(View view) {
        LegendWidget.ItemHolder holder = new LegendWidget.ItemHolder();
        holder.txtTitle = (TextView) view.findViewById(R.id.txtLabel);
        // The widget_legend layout must contain both txtLabel and thumbnail.
        holder.imageView = (ImageView) view.findViewById(R.id.thumbnail);
        return holder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_legend;
    }

    public static class ItemHolder extends ImageViewHolder {
        public TextView txtTitle;
        public View itemWrapper;
    }

}
