/*
 * Shows a paragraph of text. It is rendered as HTML with tappable links when it looks like markup,
 * and as plain text otherwise.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cz.eternal.util.StringUtils;
import cz.eternal.widget.HtmlExtended;
import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.TextViewHolder;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.R;

public class TextWidget extends NoIdDynamicWidget<TextViewHolder> {

    public final String text;

    public TextWidget(String text) {
        this.text = text;
    }

    @Override
    public void map(Context context, MapperContext mContext, TextViewHolder holder) {
        super.map(context, mContext, holder);

        // The test only needs an opening and a closing angle bracket, raw or escaped, anywhere in
        // the text. So "a < b > c" is also parsed as HTML, while "<b" alone is shown as written.
        if (StringUtils.isNotEmpty(text)&& (text.contains("<") || text.contains("&lt;")) &&
                (text.contains(">") || text.contains("&gt;"))) {
            holder.txtview.setText(HtmlExtended.fromHtml(text));
            // LinkMovementMethod makes links in the parsed text respond to taps.
            holder.txtview.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.txtview.setText(text);
        }
    }

    @Override
    public TextViewHolder createViewHolder(View view) {
        TextViewHolder holder = new TextViewHolder();
        holder.txtview = (TextView) view.findViewById(R.id.txtParagraph);
        return holder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_text;
    }

    public static class CaptionViewHolder extends ViewHolder {
        public TextView txtLine1;
    }
}
