/*
 * Shows one guide as a toolbar list page beside the map. onLoadData starts a background load that
 * builds the product through Products.createProductTO. onAsyncDataLoaded then rebuilds the shared
 * tags and pins in a fixed order: the product, text pages other than TIRAZ, track pages, the TIRAZ
 * page, and finally POIs sorted by name. adjustList turns those tags into list widgets. Item
 * clicks are checked against the guide's lock message and logged to analytics as success or
 * failure. A purchase change for this guide either reloads everything or only refreshes the
 * caption widgets.
 */
package eu.zenrelia.toolbar;

import android.content.res.Resources;
import android.os.Bundle;

import cz.eternal.dialog.OneButtonDialog;
import cz.eternal.util.B;
import cz.eternal.widget.dynamics.DynamicWidget;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.billing.PurchaseStatus;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.enums.Language;
import eu.zenrelia.enums.PageByNameComparator;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.ProductPhase;
import eu.zenrelia.map.Map;
import eu.zenrelia.map.Tag;
import eu.zenrelia.map.TagType;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.poi.ProductTO;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Images;
import eu.zenrelia.util.Products;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.ImageSliderWidget;
import eu.zenrelia.widget.InfoTextWidget;
import eu.zenrelia.widget.ProductCaptionWidget;
import eu.zenrelia.widget.ProductCaptionWidget2;
import eu.zenrelia.widget.ProductPhotosWidget;
import eu.zenrelia.widget.SingleItemWidget;
import eu.zenrelia.widget.TagWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuidePage extends ListPage {

    /**
     * The guide shown here; it is the only state this class saves to the bundle, and the page is
     * keyed on it.
     */
    private long productGuid;
    /**
     * Tags for the current load, filled by onAsyncDataLoaded and read by adjustList and
     * onListItemClick.
     */
    private Tags data = new Tags();

    public GuidePage() {
    }

    /**
     * Logs a successful product open before building the page; the overload without a title logs
     * nothing and leaves the title unset.
     */
    public static GuidePage create(long productGuid, String title) {
        AnalyticsHelper.logProductOpenSuccess(title, productGuid);
        GuidePage page = new GuidePage();
        page.productGuid = productGuid;
        page.title = title;
        return page;
    }

    public static GuidePage create(long productGuid) {
        GuidePage page = new GuidePage();
        page.productGuid = productGuid;
        return page;
    }

    @Override
    public void saveInstance(Bundle bundle) {
        super.saveInstance(bundle);
        // Tags and pins are not saved; only the guid survives, next to the base state.
        B.putLONG(bundle, "productGuid", this.productGuid);
    }

    @Override
    public void restoreInstance(Bundle bundle) {
        super.restoreInstance(bundle);
        productGuid = B.getLONG(bundle, "productGuid");
    }

    @Override
    public boolean interceptItemClick(Tag tag) {
        // When a lock message exists, it is shown in a one-button dialog and true is returned to
        // consume the click. Otherwise false is returned, leaving the click to the caller.
        // Analytics are logged only for page tags that hold a Page.
        Integer lockedMessageId = Products.getLockedMessageInsideGuideId(productGuid);
        if (lockedMessageId != null) {
            if (tag.is(TagType.PAGE) && tag.isClass(Page.class)) {
                AnalyticsHelper.logChapterOpenFail(tag.getPage());
            }
            OneButtonDialog.show(toolbar.getActivity().getSupportFragmentManager(),
                                 ZenreLia.App.getContext().getString(R.string.alertDialog_title_info),
                                 ZenreLia.App.getContext().getString(lockedMessageId.intValue()));
            return true;
        } else {
            if (tag.is(TagType.PAGE) && tag.isClass(Page.class)) {
                AnalyticsHelper.logChapterOpenSuccess(tag.getPage());
            }
            return false;
        }
    }

    @Override
    public void onListItemClick(long tagId) {
        // The list is closed before the lookup, and selectMarker is called whether or not the
        // guide is locked; the lock state only decides which analytics event is logged.
        closeList();
        Tag tag = data.findTagByTagId(tagId);
        if (tag != null && tag.is(TagType.PAGE) && tag.isClass(Page.class)) {
            if (Products.getLockedMessageInsideGuideId(productGuid) != null) {
                AnalyticsHelper.logPageSelectFail(tag.getPage());
            } else {
                AnalyticsHelper.logPageSelectSuccess(tag.getPage());
            }
        }
        selectMarker(tag);
    }

    @Override
    public void onLoadData() { loadAsyncData(productGuid); }

    @Override
    public AsyncResult onLoadAsyncData(Object... objects) {
        // objects[0] is the guid handed to loadAsyncData by onLoadData; the product is stored
        // under "product", the key onAsyncDataLoaded reads back.
        Long productGuid = (Long) objects[0];
        ProductTO product = Products.createProductTO(productGuid);
        return new AsyncResult("product", product);
    }

    @Override
    public void onAsyncDataLoaded(AsyncResult asyncResult) {
        // Previous tags and pins are cleared first, so a reload after a purchase does not
        // duplicate entries.
        data.clear();
        cleanPins();
        // Read once per load and attached to every page pin built below.
        Integer lockedMessageId = Products.getLockedMessageInsideGuideId(this.productGuid);

        final ProductTO product = asyncResult.get("product");

        setHeader(product.getDescription().getName());

        /* product with description */
        data.add(Tag.of(product, null));

        /* all TEXTS but not TIRAZ */
        for (Page page : product.getPages()) {
            PageType pageType = PageType.fromPage(page);
            // TIRAZ is a text page but is held back here and added after the tracks.
            if (pageType.isText()) {
                if (pageType != PageType.TIRAZ) {
                    data.add(Tag.of(page, null));
                }
            }
        }

        /* all TRACKS */
        for (Page page : product.getPages()) {
            PageType pageType = PageType.fromPage(page);
            if (pageType.isTrack()) {
                // Each track page gets a pin that carries the lock message, and its tag references
                // that pin.
                Pin pin = Pin.ofPage(page, lockedMessageId, null);
                pins.add(pin);
                data.add(Tag.of(page, pin));
            }
        }

        /* TIRAZ */
        for (Page page : product.getPages()) {
            PageType pageType = PageType.fromPage(page);
            if (pageType == PageType.TIRAZ) {
                data.add(Tag.of(page, null));
            }
        }

        /* POIs sorted by name */
        List<Page> pagesPOI = new ArrayList<Page>();
        for (Page page : product.getPages()) {
            PageType pageType = PageType.fromPage(page);
            if (pageType.isPoi()) {
                pagesPOI.add(page);
            }
        }
        // POIs are sorted before their pins and tags are created, so the tags follow name order
        // and adjustList lists them that way.
        Collections.sort(pagesPOI, new PageByNameComparator());
        for (Page page : pagesPOI) {
            Pin pin = Pin.ofPage(page, lockedMessageId, null);
            pins.add(pin);
            data.add(Tag.of(page, pin));
        }

        // Pins are drawn before the list is built and before the camera is moved to or selects a
        // pin.
        drawPins();
        adjustList();
        zoomOrSelectPin();
    }

    public void adjustList() {
        // Rebuilds the whole widget model from data, using the first PRODUCT tag for the header
        // widgets; when there is no product tag, the model is left empty.
        DynamicWidgetListModel model = adapter.getModel();
        model.clear();

        Resources res = toolbar.getActivity().getResources();

        Tag productTag = null;
        ProductTO product = null;
        for (Tag tag : data.getList()) {
            if (tag.is(TagType.PRODUCT)) {
                productTag = tag;
                product = productTag.getProduct();
                break;
            }
        }

        if (product != null) {
            List<Photo> photos = product.getPhotos();
            // Only the first photo, if any, goes to the slider, wrapped in a one-element list.
            Photo first = (photos.isEmpty()) ? null : photos.get(0);
            if (first != null) {
                List<Photo> singlePhotoSequence = new ArrayList<Photo>();
                singlePhotoSequence.add(first);
                List<ImageSliderWidget.SliderImage> images =
                        Images.createImageSliderWidgetKeys2(toolbar.getActivity(),
                                                           singlePhotoSequence, false);
                model.add(new ImageSliderWidget(-1L, toolbar.getActivity(), productGuid, ImageSliderWidget.TYPE_PRODUCT, images,
                                                true));
            }
            model.add(ProductPhotosWidget.fromTag(this, productTag));
            model.add(ProductCaptionWidget2.fromTag(this, productTag));

            // productLanguage stays null when the description has no language id; any non-null
            // preferred language then differs from it, so the mismatch notice is shown.
            Language productLanguage = null;
            if (product.getDescription().getLanguageId() != null) {
                productLanguage = Language.fromId(product.getDescription().getLanguageId()
                                                         .shortValue());
            }
            final Language preferredLanguage = product.getPreferredLanguage();
            if (preferredLanguage != null && preferredLanguage != productLanguage) {
                String langName = res.getString(preferredLanguage.getResourceId());
                String txt = res.getString(R.string.product_preferred_lang_mismatch, langName);
                model.add(new InfoTextWidget(txt));
            }

            model.add(new DelimiterWidget());

            // Non-POI pages are listed at once, in tag order, each followed by a delimiter; POIs
            // are held back so the count line can come before them.
            List<Tag> pois = new ArrayList<Tag>();
            for (Tag tag : data.getList()) {
                if (tag.is(TagType.PAGE)) {
                    if (!PageType.fromPage(tag.getPage()).isPoi()) {
                        model.addNotNull(TagWidget.listItemFromTag(this, tag));
                        model.add(new DelimiterWidget());
                    } else {
                        pois.add(tag);
                    }
                }
            }

            if (!pois.isEmpty()) {
                // With loadFromRW only the loaded count is shown; otherwise the loaded count is
                // paired with the description's total, and a null total counts as 0. For example,
                // 12 loaded of 30 gives the arguments 12 and 30.
                if (product.isLoadFromRW()) {
                    model.add(new InfoTextWidget(res.getString(R.string.product_poi_count_rw,
                                                               pois.size())));
                } else {
                    int numberOfPois = (product.getDescription().getNumberOfPois() == null) ?
                                       0 : product.getDescription().getNumberOfPois().intValue();
                    model.add(new InfoTextWidget(res.getString(R.string.product_poi_count_ro,
                                                               pois.size(), numberOfPois)));

                }
                model.add(new DelimiterWidget());
            }

            for (final Tag tag : pois) {
                model.addNotNull(new SingleItemWidget(this, tag));
                model.add(new DelimiterWidget());
            }

        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPurchaseStatusChanged(PurchaseStatus purchaseStatus) {
        // Events for other guides are ignored. A finished purchase reloads the whole page, so lock
        // messages and pins are rebuilt. An unfinished one only updates the purchase state of both
        // caption widget types, each checked separately.
        if (productGuid == purchaseStatus.getProductGuid()) {
            if (purchaseStatus.isDone()) {
                loadData();
            } else {
                DynamicWidgetListModel model = adapter.getModel();
                for (int i = 0; i < model.size(); i++) {
                    DynamicWidget dw = model.get(i);
                    if (dw instanceof ProductCaptionWidget) {
                        ((ProductCaptionWidget) dw).updatePurchaseStatus();
                    }
                    if (dw instanceof ProductCaptionWidget2) {
                        ((ProductCaptionWidget2) dw).updatePurchaseStatus();
                    }
                }
            }
        }
    }

    @Override
    public boolean isSamePage(ToolbarPage that) {
        // Two guide pages count as the same when they show the same guid, whatever their titles.
        return (that != null) && (that instanceof GuidePage) &&
               (((GuidePage) that).productGuid == this.productGuid);
    }

    @Override
    public void onInit(Toolbar toolbar, Map map) {
        super.onInit(toolbar, map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean shouldShowAds() {
        // Ads are shown only while the stored product info is in the FORSALE phase.
        return ProductPhase.is(DB.loadProductInfo(productGuid), ProductPhase.FORSALE);
    }

}
