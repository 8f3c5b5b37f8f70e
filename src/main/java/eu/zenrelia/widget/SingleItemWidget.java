/*
 * Binds a one-line list row with an icon, a label and an optional distance for a tag. The label
 * and icon depend on what the tag carries: a page, a plain string, a navigation place or,
 * otherwise, a labeled marker pin. A distance from a reference location is shown only when the
 * widget was built with one. Clicks on the row wrapper go to the inherited handler, which forwards
 * the tag id to the list page.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.eternal.location.Locator;
import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.map.Tag;
import eu.zenrelia.map.TagType;
import eu.zenrelia.poi.NavigationPlace;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.toolbar.ListPage;

public class SingleItemWidget extends TagWidget<SingleItemWidget.CaptionViewHolder> {

    /**
     * Reference point for the distance column; it stays null with the two-argument constructor,
     * and the distance is then hidden.
     */
    Location location;

    public SingleItemWidget(ListPage page, Tag tag) {
        super(page, tag);
    }

    public SingleItemWidget(ListPage page, Tag tag, Location location) {
        super(page, tag);
        this.location = location;
    }

    @Override
    public void map(Context context, MapperContext mContext, CaptionViewHolder holder) {
        super.map(context, mContext, holder);

        if (tag.is(TagType.PAGE)) {
            Page page = tag.getPage();
            holder.label.setText(StringUtils.nevl(page.getName()));
            holder.image.setImageResource(PageType.getPageResourceId(page));
        } else if (tag.getValue() instanceof String) {
            holder.label.setText(StringUtils.nevl((String)tag.getValue()));
            holder.image.setImageDrawable(null);
        } else if (tag.getValue() instanceof NavigationPlace) {
            holder.label.setText(((NavigationPlace)tag.getValue()).getName());
            holder.image.setImageDrawable(null);
        } else {
            Pin pin = tag.getLabeledMarker();
            holder.label.setText(StringUtils.nevl(pin.getName()));
            holder.image.setImageResource(pin.getMarkerResourceId());
        }

        if (location != null) {
            String dist = computeDistance(tag);
            // A blank formatted distance hides the column instead of leaving an empty gap.
            if (dist.trim().length() > 0) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(dist);
            } else {
                holder.distance.setVisibility(View.GONE);
            }
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        holder.itemWrapper.setOnClickListener(this);
    }

    /**
     * Measures from the tag's labeled marker to the stored location and formats the result; the
     * marker is read whatever the tag type. Locator.location takes longitude before latitude.
     */
    private String computeDistance(Tag tag) {
        if (location == null) return "";
        Pin poi = tag.getLabeledMarker();
        float distance = Locator.distance(Locator.location(poi.getLongitude(), poi.getLatitude()), location);
        return Locator.fmtDistance(distance);
    }

    @Override
    public CaptionViewHolder createViewHolder(View view) {
        CaptionViewHolder holder = new CaptionViewHolder();
        holder.itemWrapper = view.findViewById(R.id.itemWrapper);
        holder.label = (TextView) view.findViewById(R.id.label);
        holder.distance = (TextView) view.findViewById(R.id.distance);
        holder.image = (ImageView) view.findViewById(R.id.icon);
        return holder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_single_line_item;
    }

    /**
     * Holder for the single-line item layout; itemWrapper is the row container that receives the
     * click listener.
     */
    public static class CaptionViewHolder extends ViewHolder {
        public TextView label;
        public TextView distance;
        public ImageView image;
        public View itemWrapper;
    }
}
