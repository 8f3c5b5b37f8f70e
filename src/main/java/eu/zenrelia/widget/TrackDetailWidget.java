/*
 * Fills a detail row for a track page: the view holder caches five text views of the layout, and
 * map reads distance, difficulty, time, ascent and descent from the tag's page, showing each view
 * only when its value is present. map first runs the superclass mapping, then handles each field
 * on its own, so any mix of present and missing values is allowed.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.eternal.location.Locator;
import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.MapperContext;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.DifficultyType;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.map.Tag;
import eu.zenrelia.toolbar.ListPage;

public class TrackDetailWidget extends TagWidget<TrackDetailWidget.ItemHolder> {

    public TrackDetailWidget(ListPage page, Tag tag) {
        super(page, tag);
    }

    /**
     * Static factory that only wraps the constructor; it adds no lookup or caching.
     */
    public static TrackDetailWidget fromTag(ListPage page, Tag tag) {
        return new TrackDetailWidget(page, tag);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_track_detail;
    }

    @Override
    public TrackDetailWidget.ItemHolder createViewHolder(View layout) {
        // Each id must exist in widget_track_detail and the five text ids must name TextViews; a
        // missing id leaves its field null, and map then fails when it touches that field.
        ItemHolder res = new ItemHolder();
        res.itemWrapper = layout.findViewById(R.id.itemWrapper);

        res.txtTrackDistance = (TextView)layout.findViewById(R.id.txtTrackDistance);
        res.txtTrackDifficulty = (TextView)layout.findViewById(R.id.txtTrackDifficulty);
        res.txtTrackTime = (TextView)layout.findViewById(R.id.txtTrackTime);
        res.txtTrackUp = (TextView)layout.findViewById(R.id.txtTrackUp);
        res.txtTrackDown = (TextView)layout.findViewById(R.id.txtTrackDown);
        return res;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, ItemHolder holder) {
        super.map(context, mapperContext, holder);
        Page p = tag.getPage();
        // The hidden and shown branches mirror each other, so each call sets the view's text and
        // visibility outright, whatever state it was in before.
        if (p.getDistance() == null) {
        	holder.txtTrackDistance.setText("");
        	holder.txtTrackDistance.setVisibility(View.GONE);
        } else {
	        holder.txtTrackDistance.setText(cz.eternal.location.Locator.fmtDistance(p.getDistance(), "###0.0"));
	        holder.txtTrackDistance.setVisibility(View.VISIBLE);
	        // The page-type icon goes in the top slot of the compound drawables, so it sits above
	        // the distance text rather than beside it.
	        holder.txtTrackDistance.setCompoundDrawablesWithIntrinsicBounds(0, PageType.getTrackDescResourceId(p), 0, 0);
        }

        if (p.getDifficulty() == null) {
        	holder.txtTrackDifficulty.setText("");
        	holder.txtTrackDifficulty.setVisibility(View.GONE);
        } else {
	        // The raw difficulty getter only decides visibility; the shown label comes from
	        // DifficultyType.fromPage and its string resource.
	        DifficultyType difficulty = DifficultyType.fromPage(p);
	        holder.txtTrackDifficulty.setText(context.getString(difficulty.getDifficultyResourceId()));
	        holder.txtTrackDifficulty.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(p.getTime())) {
        	holder.txtTrackTime.setText("");
        	holder.txtTrackTime.setVisibility(View.GONE);
        } else {
	        // Time is shown as the stored string plus the localized hours word, so "3.5" becomes
	        // "3.5 " followed by the R.string.hours text.
	        holder.txtTrackTime.setText(p.getTime() + " " + context.getString(R.string.hours));
	        holder.txtTrackTime.setVisibility(View.VISIBLE);
        }

        if (p.getGoUp() == null) {
        	holder.txtTrackUp.setText("");
        	holder.txtTrackUp.setVisibility(View.GONE);
        } else {
	        holder.txtTrackUp.setText(Locator.fmtDistanceM(p.getGoUp()));
	        holder.txtTrackUp.setVisibility(View.VISIBLE);
        }

        if (p.getGoDown() == null) {
        	holder.txtTrackDown.setText("");
        	holder.txtTrackDown.setVisibility(View.GONE);
        } else {
	        holder.txtTrackDown.setText(Locator.fmtDistanceM(p.getGoDown()));
	        holder.txtTrackDown.setVisibility(View.VISIBLE);
        }
    }

    public static class ItemHolder extends ViewHolder {
        public View itemWrapper;
        public TextView txtTrackDistance;
        public TextView txtTrackDifficulty;
        public TextView txtTrackTime;
        public TextView txtTrackUp;
        public TextView txtTrackDown;
    }
}
