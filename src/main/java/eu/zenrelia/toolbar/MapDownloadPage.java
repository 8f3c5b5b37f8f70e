/*
 * Toolbar page for choosing offline map tiles. The map is registered with the offline manager on
 * init and unregistered on destroy. Loading the page and each style change reload the tile
 * statuses and layers, and a map tap resolves the rendered tile under the finger and passes it to
 * the manager.
 */
package eu.zenrelia.toolbar;

import android.graphics.RectF;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.dialog.MapOfflineDBReplacedDialog;
import eu.zenrelia.map.Map;
import eu.zenrelia.map.Tile;

public class MapDownloadPage extends ToolbarPage {
    private static final String TAG = MapDownloadPage.class.getSimpleName();

    public static MapDownloadPage create() {
        return new MapDownloadPage();
    }

    @Override
    public void onInit(Toolbar toolbar, Map map) {
        super.onInit(toolbar, map);
        ZenreLia.App.getMapOfflineManager().registerMap(map);
    }

    @Override
    public void onDestroy() {
        ZenreLia.App.getMapOfflineManager().unregisterMap(map);
        super.onDestroy();
    }

    @Override
    protected View createHeaderView() {
        View header = super.createHeaderView();
        setHeader(header.getContext().getString(R.string.mapDownload_title));
        return header;
    }

    @Override
    public void loadData() {
        if (ZenreLia.App.getPreferences().isReplacedOfflineDBWithNewVersion()) {
            // The flag is cleared before the dialog is shown, so the notice appears only once.
            ZenreLia.App.getPreferences().setReplacedOfflineDBWithNewVersion(false);
            MapOfflineDBReplacedDialog.show(toolbar.getActivity().getSupportFragmentManager());
        }
        map.moveCameraTo(null, 6.2d, 7.5d, true);
        ZenreLia.App.getMapOfflineManager().loadTilesStatuses();
        ZenreLia.App.getMapOfflineManager().handleLayers();
    }

    @Override
    public boolean onMapClick(LatLng latLng) {
        if (map == null) {
            return false;
        }
        // Builds a hit box around the tap from the tolerance dimension and reads the "idzxy"
        // property of a rendered feature inside it.
        RectF rectF = map.latLng2rectF(latLng, R.dimen.mapDownload_click_tolerance);
        String idzxy = map.queryRenderedFeature("idzxy", rectF);
        if (idzxy != null) {
            Tile tile = new Tile(idzxy);
            ZenreLia.App.getMapOfflineManager().onMapClick(tile, toolbar.getActivity());
        }
        // The tap is used up even when no tile was hit, and only a missing map lets the click
        // through.
        return true;
    }

    @Override
    public void onStyleUrlChanged() {
        // Repeats the tile steps of loadData for the new style.
        ZenreLia.App.getMapOfflineManager().loadTilesStatuses();
        ZenreLia.App.getMapOfflineManager().handleLayers();
    }


    protected int getContentViewId() {
        return R.layout.toolbar_content_empty;
    }

    @Override
    protected int getHeaderViewId() {
        return R.layout.toolbar_header_one_line;
    }
}
