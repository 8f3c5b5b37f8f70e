/*
 * Shows a fixed message for an empty search result in a single text view, inflating a dedicated
 * layout and applying the text, size and colour each time the widget is bound.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.TextViewHolder;

import eu.zenrelia.R;

public class SearchNoResultTextWidget extends NoIdDynamicWidget<TextViewHolder> {

    public final String text;

    public SearchNoResultTextWidget(String text) {
        this.text = text;
    }

    @Override
    public void map(Context context, MapperContext mContext, TextViewHolder holder) {
        super.map(context, mContext, holder);
        holder.txtview.setText(text);
        // getDimensionPixelSize already returns pixels, so the size is set with the pixel unit to
        // avoid scaling the value a second time.
        holder.txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textSize_normal));
        holder.txtview.setTextColor(ContextCompat.getColor(context, R.color.gray_light));
    }

    @Override
    public TextViewHolder createViewHolder(View view) {
        TextViewHolder holder = new TextViewHolder();
        // Only the paragraph view is looked up; it is the view that map styles.
        holder.txtview = (TextView) view.findViewById(R.id.txtParagraph);
        return holder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_pois_search_no_result;
    }
}
