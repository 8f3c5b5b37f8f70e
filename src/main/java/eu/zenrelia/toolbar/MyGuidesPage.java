/*
 * List page of the user's purchased products. onLoadAsyncData collects the purchased product GUIDs
 * into a set, so duplicates collapse, loads those products and returns them as ProductTOs under
 * "products". onAsyncDataLoaded then rebuilds the tags, pins, header title and list, and ends by
 * zooming to the pins or reselecting the last pin. A row tap closes the list, logs the choice and
 * selects the tag's marker.
 */
package eu.zenrelia.toolbar;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.poi.ProductTO;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Products;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.TagWidget;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyGuidesPage extends ListPage {
    private Tags data = new Tags();

    public static MyGuidesPage create() {
        MyGuidesPage page = new MyGuidesPage();
        page.title = ZenreLia.App.getContext().getString(R.string.activity_title_myGuides);
        return page;
    }

    public void onListItemClick(long adapterId) {
        closeList();

        // The adapter id is used as the tag id to find the tapped entry.
        Tag tag = data.findTagByTagId(adapterId);
        Pin pin = tag.getPin();
        if (pin != null) {
            // The selection is logged only when the tag has a pin, but the marker is selected
            // either way.
            AnalyticsHelper.logProductSelect(pin.getName(), pin.getEntityGuid());
        }
        selectMarker(tag);
    }

    public AsyncResult onLoadAsyncData(Object... params) {
        Set<Long> set = new HashSet<Long>();

        List<ProductInfo> loadedProductInfos = DB.listPurchasedProducts();

        for (ProductInfo item : loadedProductInfos) {
            set.add(item.getGuid());
        }

        List<ProductTO> products = Products.createProductTOs(DB.loadProducts(set));

        return new AsyncResult("products", products);
    }

    public void onAsyncDataLoaded(AsyncResult result) {
        // The tags and pins are emptied first, so each load replaces the previous entries rather
        // than adding to them.
        this.data.clear();
        this.cleanPins();

        List<ProductTO> products = result.get("products");
        // A null or empty result switches the header to the empty-state title, and a later
        // non-empty one back. Pins and the list are still redrawn, so stale entries disappear.
        if (!EmptinessChecker.isNotEmpty(products)) {
            title = ZenreLia.App.getContext().getString(R.string.activity_title_myGuides_empty);
            setHeader(title);
        } else {
            title = ZenreLia.App.getContext().getString(R.string.activity_title_myGuides);
            setHeader(title);
            for (ProductTO productDetail : products) {
                Pin pin = Pin.ofProduct(productDetail);
                pins.add(pin);
                data.add(Tag.of(productDetail, pin));
            }
        }

        drawPins();
        adjustList();
        zoomOrSelectPin();
    }

    public void adjustList() {
        DynamicWidgetListModel m = adapter.getModel();
        m.clear();
        List<Tag> tags = data.getList();
        for (Tag item : tags) {
            // Each tag adds its row followed by a delimiter, so 3 tags give 6 model entries when
            // no row is null.
            m.addNotNull(TagWidget.listItemFromTag(this, item));
            m.add(new DelimiterWidget());
        }
        adapter.notifyDataSetChanged();
    }
}
