/*
 * Shows one text as a legend header in the widget_legend_header layout. The text is written into
 * the txtParagraph view on every bind.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.TextViewHolder;

import eu.zenrelia.R;

public class LegendTextWidget extends NoIdDynamicWidget<TextViewHolder> {

    public final String text;

    public LegendTextWidget(String text) {
        super();
        this.text = text;
    }

    @Override
    public void map(Context appContext, MapperContext ctx, TextViewHolder holder) {
        super.map(appContext, ctx, holder);
        // Replaces the text on every bind, so no stale text remains on a reused view.
        holder.txtview.setText(text);
    }

    @Override
    public TextViewHolder createViewHolder(View view) {
        TextViewHolder holder = new TextViewHolder();
        holder.txtview = (TextView) view.findViewById(R.id.txtParagraph);
        return holder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_legend_header;
    }
}
