/*
 * Puts a text into a caption view, rendering it as HTML when it looks like markup and hiding the
 * view when the text is empty.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.R;

public class CaptionWidget extends NoIdDynamicWidget<CaptionWidget.CaptionHolder> {

    public final String text;

    public CaptionWidget(String text) {
        this.text = text;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, CaptionWidget.CaptionHolder viewHolder) {
        super.map(context, mapperContext, viewHolder);
        renderText(viewHolder.txtCaption, text);
    }

    private void renderText(TextView txt, String text) {
        // Only text holding both '<' and '>' goes through the HTML parser, so text such as "a < b"
        // stays plain.
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")) {
            txt.setText(Html.fromHtml(text));
        } else {
            txt.setText(text);
        }
        // Visibility follows the text, so an empty caption takes no space in the layout.
        txt.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public CaptionHolder createViewHolder(View view) {
        CaptionHolder h = new CaptionHolder();
        h.txtCaption = (TextView) view.findViewById(R.id.txtCaption);
        return h;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_caption;
    }

    public static class CaptionHolder extends ViewHolder {
        public TextView txtCaption;
    }
}
