/*
 * Base class for list rows built from a map tag. It holds the list page and the tag, and on click
 * passes the tag id back to the page. The static factory picks the concrete row type from the tag
 * type and, for pages, from the page type.
 */
package eu.zenrelia.widget;

import android.location.Location;
import android.view.View;

import cz.eternal.widget.dynamics.NoIdDynamicWidget;
import cz.eternal.widget.dynamics.ViewHolder;

import eu.zenrelia.enums.PageType;
import eu.zenrelia.map.Tag;
import eu.zenrelia.map.TagType;
import eu.zenrelia.toolbar.ListPage;

public abstract class TagWidget<T extends ViewHolder> extends NoIdDynamicWidget<T> implements View.OnClickListener {

    public final ListPage page;
    public final Tag tag;

    public TagWidget(ListPage page, Tag tag) {
        this.page = page;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        page.onListItemClick(tag.getTagId());
    }

    public static TagWidget listItemFromTag(ListPage page, Tag tag) {
        return listItemFromTag(page, tag, null);
    }

    /**
     * Page types are checked in the order track, custom POI, text, POI, so a type that passes
     * several checks gets the first match. Only searched online and offline items receive the
     * location. An unlisted tag type, or a page type matching none of the checks, returns null,
     * which callers must handle.
     */
    public static TagWidget listItemFromTag(ListPage page, Tag tag, Location location) {
        TagWidget widget = null;

        if (tag.is(TagType.PAGE)) {
            PageType pageType = PageType.fromPage(tag.getPage());
            if (pageType.isTrack()) {
                widget = new TrackWidget(page, tag);
            } else if (pageType.isCustomPoi()) {
                widget = new SingleItemWidget(page, tag);
            } else if (pageType.isText()) {
                widget = PoiWidget.fromTag(page, tag);
            } else if (pageType.isPoi()) {
                widget = new SingleItemWidget(page, tag);
            }
        } else if (tag.is(TagType.PRODUCT)) {
            widget = new ProductWidget(page, tag);
        } else if (tag.is(TagType.CURRENT_LOCATION)) {
            widget = new SingleItemWidget(page, tag);
        } else if (tag.is(TagType.CHOOSE_LOCATION)) {
            widget = new SingleItemWidget(page, tag);
        } else if (tag.is(TagType.SEARCHED_ONLINE_ITEM)) {
            widget = new SingleItemWidget(page, tag, location);
        } else if (tag.is(TagType.SEARCHED_OFFLINE_ITEM)) {
            widget = new SingleItemWidget(page, tag, location);
        }

        return widget;
    }
}
