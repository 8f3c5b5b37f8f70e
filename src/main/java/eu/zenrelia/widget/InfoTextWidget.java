/*
 * Shows one fixed text in a layout, by default the POI header layout, binding it to the view with
 * id txtParagraph. A second constructor accepts another layout, which must contain a TextView with
 * that id.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.TextViewHolder;

import eu.zenrelia.R;

public class InfoTextWidget extends NoIdDynamicWidget<TextViewHolder> {

    public final String text;
    public final int layoutResourceId;

    public InfoTextWidget(String text) {
        super();
        this.text = text;
        layoutResourceId = R.layout.widget_pois_header;
    }

    /**
     * The given layout must contain a TextView with id txtParagraph, or createViewHolder gets no
     * view for the holder.
     */
    public InfoTextWidget(String text, @LayoutRes int layoutResourceId) {
        super();
        this.text = text;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public int getViewLayoutId() {
        return layoutResourceId;
    }

    @Override
    public void map(Context appContext, MapperContext ctx, TextViewHolder holder) {
        super.map(appContext, ctx, holder);
        // The text is set on every bind, so a recycled view always shows this widget's text.
        holder.txtview.setText(text);
    }

    @Override
    public TextViewHolder createViewHolder(View view) {
        TextViewHolder holder = new TextViewHolder();
        holder.txtview = (TextView) view.findViewById(R.id.txtParagraph);
        return holder;
    }
}
