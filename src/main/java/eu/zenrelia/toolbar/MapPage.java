/*
 * Plain map page with empty header and content views. Loading redraws all pins and shows the
 * offline-database notice once. The POI layers for the preferred languages are refreshed on
 * activation and on style change and hidden when the page is left.
 */
package eu.zenrelia.toolbar;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.dialog.MapOfflineDBReplacedDialog;

public class MapPage extends ToolbarPage {

    public static MapPage create(Toolbar toolbar) {
        MapPage mapPage = new MapPage();
        // Unlike the other pages' factories, this one sets the toolbar directly.
        mapPage.toolbar = toolbar;
        return mapPage;
    }

    @Override
    public void onLoadData() {
        this.cleanPins();
        this.drawPins();

        if (ZenreLia.App.getPreferences().isReplacedOfflineDBWithNewVersion()) {
            ZenreLia.App.getPreferences().setReplacedOfflineDBWithNewVersion(false);
            MapOfflineDBReplacedDialog.show(toolbar.getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onActive() {
        super.onActive();
        // Hiding first means showing always starts from a hidden state, both on activation and on
        // style change.
        map.hidePoiWithPreferedLanguages();
        map.showPoiWithPreferedLanguages();
    }

    @Override
    public void onDeactive() {
        map.hidePoiWithPreferedLanguages();
        super.onDeactive();
    }

    @Override
    public void onStyleUrlChanged() {
        map.hidePoiWithPreferedLanguages();
        map.showPoiWithPreferedLanguages();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.toolbar_content_empty;
    }

    @Override
    protected int getHeaderViewId() {
        return R.layout.toolbar_header_empty;
    }
}
