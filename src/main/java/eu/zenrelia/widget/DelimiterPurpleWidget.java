/*
 * A widget with no data of its own that only inflates the purple delimiter layout, so an empty
 * holder is enough because it binds no views.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;

import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.R;

public class DelimiterPurpleWidget extends NoIdDynamicWidget<ViewHolder> {
    @Override
    public void map(Context context, MapperContext mapperContext, ViewHolder viewHolder) {
        // There is nothing to bind beyond the base mapping.
        super.map(context, mapperContext, viewHolder);
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_delimiter_purple;
    }
}
