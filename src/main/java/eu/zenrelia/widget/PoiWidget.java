/*
 * A list row for a tag's page: map fills in the title, perex and thumbnail, and onClick opens the
 * page. Point pages go through TagWidget's own click handling. Text pages open a detail view in
 * MainActivity unless the list page intercepts the click. Pages of the TIRAZ type show a fixed
 * drawable and no text.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.ImageViewHolder;
import cz.eternal.widget.dynamics.MapperContext;

import eu.zenrelia.MainActivity;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.map.Tag;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.util.ImageType;
import eu.zenrelia.util.Images;

public class PoiWidget extends TagWidget<PoiWidget.ItemHolder> {

    public PoiWidget(ListPage page, Tag tag) {
        super(page, tag);
    }

    @Override
    public void map(Context ctx, MapperContext mapperContext, ItemHolder viewHolder) {

        super.map(ctx, mapperContext, viewHolder);

        Page page = tag.getPage();

        viewHolder.txtTitle.setText(StringUtils.nevl(page.getName()));
        // An empty title or perex hides its view, so the row leaves no space for it.
        viewHolder.txtTitle.setVisibility(StringUtils.isEmpty(page.getName()) ? View.GONE : View.VISIBLE);
        viewHolder.txtText.setText(StringUtils.nevl(page.getPerex()));
        viewHolder.txtText.setVisibility(StringUtils.isEmpty(page.getPerex()) ? View.GONE : View.VISIBLE);
        viewHolder.itemWrapper.setOnClickListener(this);

        // This check runs after the perex is set, so for TIRAZ pages it replaces the text set
        // above.
        if (PageType.fromPage(page) == PageType.TIRAZ) {
            Images.load(R.drawable.list_item_tiraz, viewHolder.imageView);
            viewHolder.txtText.setText(null);
            viewHolder.txtText.setVisibility(View.GONE);
        } else {
            Images.load(ImageType.GENERAL_THUMBNAIL, page, viewHolder.imageView);
        }
    }

    @Override
    public ItemHolder createViewHolder(View rootView) {
        ItemHolder holder = new ItemHolder();
        holder.itemWrapper = rootView.findViewById(R.id.itemWrapper);
        holder.imageView = (ImageView) rootView.findViewById(R.id.thumbnail);
        holder.txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        holder.txtText = (TextView) rootView.findViewById(R.id.txtText);
        return holder;
    }

    @Override
    public void onClick(View v) {

        PageType pt = PageType.fromPage(tag.getPage());

        // Page types that are neither point nor text do nothing on a tap. Because && stops early,
        // interceptItemClick is called only for text pages.
        if (pt.isPoi()) {
            super.onClick(v);
        } else if (pt.isText() && !page.interceptItemClick(tag)) { // go to text view but check if is not replaced by other page!
            Context ctx = v.getContext();
            // If the view's context is not MainActivity, the click is ignored.
            if (ctx instanceof MainActivity) {
                ((MainActivity) ctx).showPoiDetail(tag);
            }
        }
    }

    /**
     * A factory that does the same as the constructor.
     */
    public static PoiWidget fromTag(ListPage page, Tag tag) {
        return new PoiWidget(page, tag);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_poi;
    }

    public static class ItemHolder extends ImageViewHolder {
        public View itemWrapper;
        public TextView txtTitle;
        public TextView txtText;
    }

}
