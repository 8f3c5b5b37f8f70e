/*
 * Binds one list row for a track page: title, thumbnail, distance, difficulty, time and, for
 * tracks without GPX data, the photo and point-of-interest counts. createViewHolder looks up the
 * row's views once, and map, after the superclass mapping, shows each value only when present and
 * hides its view otherwise. The row wrapper sends clicks to this widget, and the thumbnail is
 * loaded last through Images.
 */
package eu.zenrelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.eternal.util.NVL;
import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.ImageViewHolder;
import cz.eternal.widget.dynamics.MapperContext;

import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.DifficultyType;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.map.Tag;
import eu.zenrelia.toolbar.ListPage;
import eu.zenrelia.util.ImageType;
import eu.zenrelia.util.Images;

public class TrackWidget extends TagWidget<TrackWidget.ItemHolder> {

    public TrackWidget(ListPage page, Tag tag) {
        super(page, tag);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_track;
    }

    @Override
    public TrackWidget.ItemHolder createViewHolder(View layout) {
        // All seven ids are looked up in widget_track; a missing id leaves its field null and map
        // then fails when it touches it, and a non-matching view type fails the cast here.
        ItemHolder res = new ItemHolder();
        res.itemWrapper = layout.findViewById(R.id.itemWrapper);
        res.txtTitle = (TextView)layout.findViewById(R.id.txtTitle);
        res.imageView = (ImageView)layout.findViewById(R.id.thumbnail);
        res.txtTrackDistance = (TextView)layout.findViewById(R.id.txtTrackDistance);
        res.txtTrackDifficulty = (TextView)layout.findViewById(R.id.txtTrackDifficulty);
        res.txtTrackTime = (TextView)layout.findViewById(R.id.txtTrackTime);
        res.txtPhotosCount = (TextView)layout.findViewById(R.id.txtPhotosCount);
        res.txtPoisCount = (TextView)layout.findViewById(R.id.txtPoisCount);
        return res;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, ItemHolder holder) {
        super.map(context, mapperContext, holder);
        Page p = tag.getPage();

        holder.txtTitle.setText(p.getName());
        // The text is set even when the name is empty; only the visibility depends on it.
        holder.txtTitle.setVisibility(StringUtils.isEmpty(p.getName()) ? View.GONE : View.VISIBLE);

        if (p.getDistance() != null) {
            // Distance uses the kilometre formatter with one decimal place, and the page-type icon
            // goes in the left slot, before the text.
            holder.txtTrackDistance.setText(cz.eternal.location.Locator.fmtDistanceKM(p.getDistance(), "###0.0"));
            holder.txtTrackDistance.setCompoundDrawablesWithIntrinsicBounds(PageType.getTrackDescResourceId(p), 0, 0, 0);
            holder.txtTrackDistance.setVisibility(View.VISIBLE);
        } else {
            // The hidden branches in this method keep whatever text the view had; only visibility
            // changes.
            holder.txtTrackDistance.setVisibility(View.GONE);
        }

        if (p.getDifficulty() != null) {
            DifficultyType difficulty = DifficultyType.fromPage(p);
            // setText with a resource id resolves the localized difficulty label directly, without
            // going through the context.
            holder.txtTrackDifficulty.setText(difficulty.getDifficultyResourceId());
            holder.txtTrackDifficulty.setVisibility(View.VISIBLE);
        } else {
            holder.txtTrackDifficulty.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(p.getTime())) {
            holder.txtTrackTime.setText(p.getTime() + " " + context.getString(R.string.hours));
            holder.txtTrackTime.setVisibility(View.VISIBLE);
        } else {
            holder.txtTrackTime.setVisibility(View.GONE);
        }

        // Counts are shown only when the page type is TRACK_WITHOUT_GPX and the count is non-null;
        // any other page type hides them even when a count exists.
        if (PageType.fromPage(p) == PageType.TRACK_WITHOUT_GPX && p.getNumberOfPhotos() != null) {
            holder.txtPhotosCount.setText(NVL.intValueAsString(p.getNumberOfPhotos()));
            holder.txtPhotosCount.setVisibility(View.VISIBLE);
        } else {
            holder.txtPhotosCount.setVisibility(View.GONE);
        }

        if (PageType.fromPage(p) == PageType.TRACK_WITHOUT_GPX && p.getNumberOfPois() != null) {
            holder.txtPoisCount.setText(NVL.intValueAsString(p.getNumberOfPois()));
            holder.txtPoisCount.setVisibility(View.VISIBLE);
        } else {
            holder.txtPoisCount.setVisibility(View.GONE);
        }

        // The listener is this widget, so the widget is itself a View.OnClickListener and receives
        // taps on the whole row.
        holder.itemWrapper.setOnClickListener(this);
        Images.load(ImageType.GENERAL_THUMBNAIL, p, holder.imageView);
    }

    public static class ItemHolder extends ImageViewHolder {
        public View itemWrapper;
        public TextView txtTitle;
        public TextView txtTrackDistance;
        public TextView txtTrackDifficulty;
        public TextView txtTrackTime;
        public TextView txtPhotosCount;
        public TextView txtPoisCount;
    }
}
