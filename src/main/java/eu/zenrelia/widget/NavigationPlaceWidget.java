/*
 * Renders one row of a route editor: a start, finish or via place with its name, or an add button,
 * and passes taps on to the owning navigation page. map sets the row's texts, icon and listeners
 * from the type fixed at construction. onClick turns a tap on the row or on its icon into an edit,
 * add or remove call that carries the row's order. The page passed in must be a NavigationPage,
 * because every click path casts it.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.eternal.util.NVL;
import cz.eternal.widget.dynamics.ImageViewHolder;
import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.NoIdDynamicWidget;

import eu.zenrelia.R;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.toolbar.NavigationPage;
import eu.zenrelia.util.Res;

public class NavigationPlaceWidget extends NoIdDynamicWidget<NavigationPlaceWidget.ItemHolder> implements View.OnClickListener {
    public static final int TYPE_START_LOCATION = 1;
    public static final int TYPE_FINISH_LOCATION = 2;
    public static final int TYPE_REMOVABLE_LOCATION = 3;
    public static final int TYPE_ADD = 4;

    private ListPage page;
    private NavigationPlace place;
    /**
     * Position handed back to the page on every edit, add or remove call.
     */
    private int order;
    /**
     * One of the TYPE_ constants; it picks the texts and icon in map and decides which clicks do
     * anything.
     */
    private int type;

    public NavigationPlaceWidget(ListPage page, NavigationPlace place, int order, int type) {
        this.page = page;
        this.place = place;
        this.order = order;
        this.type = type;
    }

    @Override public void map(Context ctx, MapperContext mapperContext, ItemHolder viewHolder) {
        super.map(ctx, mapperContext, viewHolder);


        // Listeners, background and visibility are all reset before the type branches run, so
        // anything a branch hides or clears depends only on the current type. The add branch then
        // removes the wrapper listener and the background again.
        viewHolder.wrapper.setOnClickListener(this);
        viewHolder.wrapper.setBackgroundResource(R.drawable.clickable_background_selector);
        viewHolder.imageView.setOnClickListener(this);

        viewHolder.imageView.setVisibility(View.VISIBLE);
        viewHolder.txtLine1.setVisibility(View.VISIBLE);
        viewHolder.txtType.setVisibility(View.VISIBLE);

        // determine texts and icon

        if (type == TYPE_START_LOCATION) {
            viewHolder.txtType.setText(ctx.getString(R.string.navigation_start));
            // A place with no name shows the choose prompt, which is passed as the fallback.
            viewHolder.txtLine1.setText(NVL.nvl(place.getName(), ctx.getString(R.string.navigation_choose)));
            viewHolder.imageView.setVisibility(View.GONE);
        } else if (type == TYPE_FINISH_LOCATION) {
            viewHolder.txtType.setText(ctx.getString(R.string.navigation_finish));
            viewHolder.txtLine1.setText(NVL.nvl(place.getName(), ctx.getString(R.string.navigation_choose)));
            viewHolder.imageView.setVisibility(View.GONE);
        } else if (type == TYPE_ADD) {
            viewHolder.txtType.setVisibility(View.GONE);
            viewHolder.txtLine1.setVisibility(View.GONE);
            viewHolder.wrapper.setBackgroundColor(Res.getColor(R.color.transparent));
            // For the add row only the plus icon reacts to taps; the row itself is not clickable.
            viewHolder.wrapper.setOnClickListener(null);
            viewHolder.imageView.setImageResource(R.drawable.navigation_plus);
        } else if (type == TYPE_REMOVABLE_LOCATION) {
            viewHolder.txtType.setText(ctx.getString(R.string.navigation_via));
            viewHolder.txtLine1.setText(NVL.nvl(place.getName(), ctx.getString(R.string.navigation_choose)));
            viewHolder.imageView.setImageResource(R.drawable.navigation_remove);
        }
    }

    @Override
    public ItemHolder createViewHolder(View rootView) {
        ItemHolder holder = new ItemHolder();
        holder.wrapper = rootView.findViewById(R.id.wrapper);
        holder.txtLine1 = (TextView) rootView.findViewById(R.id.txtLine1);
        holder.imageView = (ImageView) rootView.findViewById(R.id.action);
        holder.txtType = (TextView) rootView.findViewById(R.id.txtType);

        return holder;
    }

    @Override
    public void onClick(View v) {
        // The add row's wrapper has no listener, so this type check is only a guard.
        if (v.getId() == R.id.wrapper) {
            if (type != TYPE_ADD) {
                ((NavigationPage) page).editPlace(order);
            }
        } else if (v.getId() == R.id.action) {
            // Start and finish rows hide their icon, so only the add and via types act on an icon
            // tap. For example, a plus row built with order 2 passes 2 to addPlace.
            if (type == TYPE_ADD) {
                ((NavigationPage) page).addPlace(order);
            } else if (type == TYPE_REMOVABLE_LOCATION) {
                ((NavigationPage) page).removePlace(order);
            }

        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_navigation_place;
    }

    public static class ItemHolder extends ImageViewHolder {
        public View wrapper;
        public TextView txtLine1;
        public TextView txtType;
    }
}
