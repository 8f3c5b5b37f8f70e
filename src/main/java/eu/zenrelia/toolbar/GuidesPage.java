/*
 * Lists every guide returned by DB.loadProductsByPrefLanguages on a toolbar list page, with one
 * product pin per guide on the map. The background load builds transfer objects. onAsyncDataLoaded
 * then rebuilds tags, pins and widgets and sets a plural header with the guide count. The first
 * activation fits the camera to all pins; later loads reselect the previously selected pin at the
 * last zoom and reopen the list if it was open.
 */
package eu.zenrelia.toolbar;

import android.os.Bundle;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.map.Tag;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.poi.ProductTO;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Products;
import eu.zenrelia.util.Res;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.TagWidget;

import java.util.List;

public class GuidesPage extends ListPage {

    private Tags data = new Tags();

    public GuidesPage() {
    }

    public static GuidesPage create() {
        GuidesPage page = new GuidesPage();
        page.title = ZenreLia.App.getContext().getString(R.string.guides_loading);
        return page;
    }

    @Override
    public void saveInstance(Bundle bundle) {
        super.saveInstance(bundle);
    }

    @Override
    public void restoreInstance(Bundle bundle) {
        super.restoreInstance(bundle);
    }

    @Override
    public void onListItemClick(long tagId) {
        closeList();
        Tag tag = data.findTagByTagId(tagId);
        selectMarker(tag);
    }

    @Override
    public boolean doBack() {
        // The base class handles back first. Next, a selected pin is cleared and deselected, which
        // consumes the press. False is returned only when neither applies.
        if (super.doBack()) {
            return true;
        }
        /* deselect the selected pin first */
        if (selectedPin != null) {
            selectedPin = null;
            map.deselectMarkers();
            return true;
        }
        return false;
    }

    @Override
    public AsyncResult onLoadAsyncData(Object... objects) {
        return new AsyncResult("products", Products.createProductTOs(DB.loadProductsByPrefLanguages()));
    }

    @Override
    public void onAsyncDataLoaded(AsyncResult asyncResult) {
        data.clear();
        cleanPins();

        List<ProductTO> products = asyncResult.get("products");
        if (EmptinessChecker.isNotEmpty(products)) {
            for (ProductTO product : products) {
                // pins.add returns the pin it stored, which is then linked to the product's tag.
                Pin pin = pins.add(Pin.ofProduct(product));
                data.add(Tag.of(product, pin));
            }
        }

        drawPins();
        zoomOrSelectPin();

        DynamicWidgetListModel model = adapter.getModel();
        model.clear();
        for (Tag tag : data.getList()) {
            model.addNotNull(TagWidget.listItemFromTag(this, tag));
            model.add(new DelimiterWidget());
        }
        adapter.notifyDataSetChanged();
        // The count is both the plural selector and the format argument, so 3 guides pick the form
        // for 3 and show 3.
        setHeader(Res.getQuantityString(R.plurals.found_guides, products.size(), products.size()));
    }

    @Override
    protected void zoomOrSelectPin() {
        if (initialActivation) {
            initialActivation = false;
            map.animateCameraTo(pins, null);
        } else {
            // Pins are rebuilt on every load with fresh ids, so the old selected pin never equals
            // a new one; findPinBySimilarPin is used to match it among the new pins instead.
            selectMarker(pins.findPinBySimilarPin(selectedPin), this.lastZoom);
            if (listOpened) {
                openListIfClosed();
            }
        }
    }

    @Override
    protected void selectMarker(Pin pin, Double zoom) {
        super.selectMarker(pin, zoom);
        // Arrows are disabled after every marker selection on this page, including the reselection
        // done after a load.
        toolbar.getActivity().setArrowsEnabled(false);
    }

}
