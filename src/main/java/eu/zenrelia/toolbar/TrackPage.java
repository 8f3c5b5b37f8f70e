/*
 * Shows one track page on the map and in the side list, and keeps its header updated with the
 * distance left to the track end. Loading runs in two steps: onLoadAsyncData gathers the page, its
 * child pages, the parsed GPX, elevations and a distance into an AsyncResult, and
 * onAsyncDataLoaded then rebuilds the tags and pins, draws them with the GPX line, fills the
 * widget list and moves the camera. The data tags, the inherited pins and the gpx field are shared
 * state that every load clears and refills, and adjustList and zoomOrSelectPin read them only
 * after that refill. While the page is active it listens for page changes and reposts itself on
 * the app handler every 10 seconds to refresh the header.
 */
package eu.zenrelia.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import cz.eternal.location.Locator;
import cz.eternal.util.B;
import cz.eternal.util.CalendarUtils;
import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.ResourceUtils;
import cz.eternal.util.StringUtils;
import cz.eternal.widget.dynamics.DynamicWidgetListModel;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.R;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.Photo;
import eu.zenrelia.enums.PageType;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.map.MapAnimationCallback;
import eu.zenrelia.map.Tag;
import eu.zenrelia.map.TagType;
import eu.zenrelia.poi.Pin;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.AsyncResult;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.HttpServices;
import eu.zenrelia.util.Images;
import eu.zenrelia.util.Products;
import eu.zenrelia.util.Res;
import eu.zenrelia.util.Tags;
import eu.zenrelia.widget.CaptionWidget;
import eu.zenrelia.widget.DeleteTrackButtonWidget;
import eu.zenrelia.widget.DelimiterWidget;
import eu.zenrelia.widget.EditTrackButtonWidget;
import eu.zenrelia.widget.GpxWidget;
import eu.zenrelia.widget.ImageSliderWidget;
import eu.zenrelia.widget.InfoTextWidget;
import eu.zenrelia.widget.PersistTrackButtonWidget;
import eu.zenrelia.widget.RevertTrackButtonWidget;
import eu.zenrelia.widget.ShareTrackButtonWidget;
import eu.zenrelia.widget.SingleItemWidget;
import eu.zenrelia.widget.TagWidget;
import eu.zenrelia.widget.TextWidget;
import eu.zenrelia.widget.TrackDetailWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the page itself can be posted to the app handler as the periodic header
 * refresh.
 */
public class TrackPage extends ListPage implements Listeners.PageChangeListener, Runnable
{
    private static final String TAG = TrackPage.class.getSimpleName();

    /**
     * Track parsed during the last load; it may be null, so drawMarkers, updatePanel and
     * zoomOrSelectPin must cope without it.
     */
    private Gpx gpx;
    /**
     * Holds tags for the track page, its children and the start/end pins; list clicks and
     * adjustList look pages and tags up here.
     */
    private Tags data = new Tags();

    /**
     * Identifies the shown track; it is saved across instances and compared in onPageChanged and
     * isSamePage.
     */
    private long trackGuid;

    /**
     * The plain name kept apart from the header, so updatePanel can rebuild the header from it
     * each time instead of appending to an earlier suffix.
     */
    private String pageTitle;

    /**
     * Copies only the name and guid; nothing is loaded until the page becomes active.
     */
    public static TrackPage create(Page page)
    {
        TrackPage trackPage = new TrackPage();
        trackPage.title     = page.getName();
        trackPage.pageTitle = page.getName();
        trackPage.trackGuid = page.getGuid();
        return trackPage;
    }

    @Override public void onActive()
    {
        super.onActive();
        Listeners.addPageChangeListeners(this);
        // Runs the first header update directly; run then keeps rescheduling itself while active
        // is true.
        run();
    }

    @Override public void onDeactive()
    {
        // Unregisters before the parent deactivates, so no reload is triggered for an inactive
        // page.
        Listeners.removePageChangeListeners(this);
        super.onDeactive();
    }

    /**
     * Reloads only when the changed page is this track; changes to other pages are ignored.
     */
    @Override public void onPageChanged(long guid) { if (this.trackGuid == guid) loadData(); }

    @Override public void saveInstance(Bundle instance)
    {
        super.saveInstance(instance);
        // Only the guid and title are stored; tags, pins and gpx are rebuilt by the next load.
        B.putLONG(instance, "trackGuid", trackGuid);
        B.putString(instance, "pageTitle", pageTitle);
    }

    @Override public void restoreInstance(Bundle instance)
    {
        super.restoreInstance(instance);
        this.trackGuid = B.getLONG(instance, "trackGuid");
        this.pageTitle = B.getString(instance, "pageTitle");
    }

    /**
     * Closes the list first, then selects the marker tied to the clicked tag.
     */
    @Override public void onListItemClick(long tagId) { closeList(); selectMarker(data.findTagByTagId(tagId)); }

    /**
     * Passes the guid as the single parameter that onLoadAsyncData unboxes as a Long.
     */
    @Override public void onLoadData() { loadAsyncData(trackGuid); }

    /**
     * Fills the keys page, children, gpx, elevations and distance, which onAsyncDataLoaded reads
     * back by the same names.
     */
    @Override public AsyncResult onLoadAsyncData(Object... params)
    {
        long guid = (Long)params[0];
        AsyncResult result = new AsyncResult();
        Page page = DB.loadPage(guid);
        List<Page> children = Products.getPages(page);
        result.put("page", page);
        result.put("children", children);

        Gpx gpx = Gpx.parseGpx(ResourceUtils.pathFile(ZenreLia.App.getContext(), page.getGpxPath()));
        result.put("gpx", gpx);
        List<Double> elevations = Gpx.readElevations(gpx);
        if (elevations.isEmpty())
        {
            // no elevations in the GPX: use the stored ones, otherwise fetch a profile online and store it
            List<Integer> elevationsInt = AppUtil.deserializeElevations(page.getElevationImagePath());
            // Stored elevations are integers, widened to doubles to match the GPX values.
            for (Integer elevation : elevationsInt) elevations.add((double)elevation);
            if (elevations.isEmpty() && AppUtil.isNetworkAvailable(ZenreLia.App.getContext(), true) && gpx != null)
            {
                String coordinates = Gpx.serializeCoordinates(gpx);
                List<Integer> elevations4ui = HttpServices.loadProfile(coordinates);
                for (Integer elevation : elevations4ui) elevations.add((double)elevation);
                // The profile is written back to the page only when the service returned values,
                // so the next load finds them stored and skips the network.
                if (!elevations4ui.isEmpty())
                {
                    page.setElevationImagePath(AppUtil.serializeElevations(elevations4ui));
                    ZenreLia.App.getDB().newSessionRW().getPageDao().update(page);
                }
            }
        }
        result.put("elevations", elevations);

        // Distance comes from the stored page value, else the GPX's own distance, else a count
        // over the track points; for example, a null page distance and a GPX distance of 12345.6
        // give 12345.6f.
        Float distance   = page.getDistance();
        if   (distance  == null && gpx !=  null) distance   = gpx.getDistance() == null ? null : gpx.getDistance().floatValue();
        if   (distance  == null) distance  = Gpx.countDistance(gpx);
        result.put("distance", distance);

        return result;
    }

    @Override public void onAsyncDataLoaded(AsyncResult result)
    {
        // Clears earlier tags and pins so a reload does not duplicate markers or list rows.
        data.clear();
        cleanPins();

        Page page = result.get("page");
        setHeader(page.getName());

        // The track page itself goes in first and has no pin of its own.
        data.add(Tag.of(page, null));

        List<Page> children = result.get("children");
        if (EmptinessChecker.isNotEmpty(children))
        {
            for (Page child : children)
            {
                // Each child page gets a map pin and a tag linked to that pin.
                Pin pin = Pin.ofPage(child);
                pins.add(pin);
                data.add(Tag.of(child, pin));
            }
        }

        gpx = result.get("gpx");
        if (gpx != null)
        {
            Gpx.GpxTrekPoint initialPoint = Gpx.loadInitialTrekPoint(gpx);
            Gpx.GpxTrekPoint terminalPoint = Gpx.loadLastTrekPoint(gpx);

            // Start/end pins are added only when both a first and a last track point exist.
            if (initialPoint != null && terminalPoint != null)
            {
                // start and end closer than 100 m share one pin
                boolean isCircle = 100 >= Locator.distance(Locator.location(initialPoint.getLongitude(), initialPoint.getLatitude()),
                                                           Locator.location(terminalPoint.getLongitude(), terminalPoint.getLatitude()));

                Context context = ZenreLia.App.getContext();

                // For example, ends 80 m apart give one shared start/end pin, while ends 150 m
                // apart give separate start and end pins.
                if (isCircle)
                {
                    Pin startStopPin = Pin.of(context.getString(R.string.track_startend), initialPoint.getLatitude(), initialPoint.getLongitude(), PageType.getTrackStartStopResourceId(page));
                    pins.add(startStopPin);
                    data.add(Tag.ofTrackStartEnd(startStopPin));
                }
                else
                {
                    Pin startPin = Pin.of(context.getString(R.string.track_start), initialPoint.getLatitude(), initialPoint.getLongitude(), PageType.getTrackStartResourceId(page));
                    pins.add(startPin);
                    data.add(Tag.ofTrackStartEnd(startPin));

                    Pin stopPin  = Pin.of(context.getString(R.string.track_end),   terminalPoint.getLatitude(), terminalPoint.getLongitude(), PageType.getTrackStopResourceId(page));
                    pins.add(stopPin);
                    data.add(Tag.ofTrackStartEnd(stopPin));
                }
            }
        }

        // Runs only after all pins above have been collected, so drawPins sees the full set.
        drawMarkers(page);

        adjustList((List<Double>)result.get("elevations"), (Float)result.get("distance"));

        // Moves the camera last, once the pins it frames or reselects exist.
        zoomOrSelectPin();
    }

    public void drawMarkers(Page page)
    {
        drawPins();

        TripColor tripColor = TripColor.fromPage(page);
        // Colors the GPX line and its outline by the trip color derived from the page.
        map.drawGpx(gpx, tripColor.getColorResourceId(), tripColor.getOutterColorResourceId());
    }

    /**
     * Rebuilds the list model from scratch in a fixed order: photo slider, caption, creation date,
     * elevation chart, details, distance to the page, text, custom-track buttons, then rows for
     * child pages.
     */
    public void adjustList(List<Double> elevations, float distance)
    {
        DynamicWidgetListModel listModel = adapter.getModel();
        listModel.clear();

        Page page = data.findPageByGuid(trackGuid);
        Tag  tag  = data.findTagByGuid(trackGuid);

        // The page comes from the tags filled by the last load; if it is not found, only the child
        // rows below are built.
        if (page != null)
        {
            List<Photo> photos    = page.getPhotos();
            if (EmptinessChecker.isNotEmpty(photos))
            {
                List<ImageSliderWidget.SliderImage> sliderImages = Images.createImageSliderWidgetKeys2(toolbar.getActivity(), photos, false);
                listModel.add(new ImageSliderWidget(-1, toolbar.getActivity(), trackGuid, ImageSliderWidget.TYPE_TRACK, sliderImages, true));
            }

            listModel.add(new CaptionWidget(page.getName()));

            if (page.getCreateDate() != null)
            {
                String formated = CalendarUtils.format(page.getCreateDate(), "EEEE dd. MMMM yyyy | H:mm");
                listModel.add(new InfoTextWidget(formated, R.layout.widget_small_text));
            }

            if (EmptinessChecker.isNotEmpty(elevations))
            {
                // The elevation chart appears only when the list holds at least one value.
                listModel.add(new GpxWidget(elevations, distance));
            }

            // The detail block, framed by delimiters, is shown when at least one of distance,
            // difficulty, time, ascent or descent is set.
            if (page.getDistance() != null || page.getDifficulty() != null || StringUtils.isNotEmpty(page.getTime()) || page.getGoUp() != null || page.getGoDown() != null)
            {
                listModel.add(new DelimiterWidget());
                listModel.add(TrackDetailWidget.fromTag(this, tag));
                listModel.add(new DelimiterWidget());
            }

            PageType pageType = PageType.fromPage(page);
            // For a track without GPX, shows the straight-line distance from the last known
            // location to the page's coordinates; it is skipped if either is missing.
            if (pageType == PageType.TRACK_WITHOUT_GPX)
            {
                Location location = toolbar.getActivity().getLastLocation();
                if (location != null && page.getLongitude() != null && page.getLatitude() != null)
                {
                    Location targetlocation = Locator.location(page.getLongitude(), page.getLatitude());
                    String distanceToFmt = Locator.fmtDistance(Locator.distance(targetlocation, location));
                    String text = Res.getString(R.string.distance) + ":  " + distanceToFmt;
                    listModel.add( new TextWidget(text) );
                }
            }

            if (StringUtils.isNotEmpty(page.getText()))
            {
                listModel.add( new TextWidget(page.getText()) );
                listModel.add(new DelimiterWidget());
            }

            PageType type = PageType.fromPage(page);
            // Only custom track types get edit and delete buttons.
            if (type == PageType.TRACK_CUSTOM  ||
                type == PageType.TRACK_CUSTOM_BIKE  ||
                type == PageType.TRACK_CUSTOM_CAR  ||
                type == PageType.TRACK_CUSTOM_WALK)
            {
                boolean hasTrack =  StringUtils.isNotEmpty(page.getGpxPath());
                // Revert, persist and share are offered only when the page has a GPX path.
                if (hasTrack)
                {
                    listModel.add(new RevertTrackButtonWidget(this, page.getGuid()));
                    listModel.add(new DelimiterWidget());
                    listModel.add(new PersistTrackButtonWidget(this, page.getGuid()));
                    listModel.add( new DelimiterWidget() );
                    listModel.add(new ShareTrackButtonWidget(this, page.getGuid()));
                    listModel.add( new DelimiterWidget() );
                }
                listModel.add( new EditTrackButtonWidget(this, page.getGuid()) );
                listModel.add(new DelimiterWidget());
                listModel.add( new DeleteTrackButtonWidget(this, page.getGuid(), page.getServerId()) );
                listModel.add( new DelimiterWidget() );
            }
        }

        // Only PAGE tags produce rows: text-type pages become tag list items and POI-type pages
        // become single items, each followed by a delimiter.
        for (Tag row : data.getList())
        {
            if (row.is(TagType.PAGE))
            {
                PageType pageType = PageType.fromPage(row.getPage());
                if (pageType.isText())
                {
                    listModel.addNotNull(TagWidget.listItemFromTag(this, row));
                    listModel.add(new DelimiterWidget());
                }
                else if (pageType.isPoi())
                {
                    listModel.addNotNull(new SingleItemWidget(this, row));
                    listModel.add(new DelimiterWidget());
                }
            }
        }
        // Notifies the adapter once, after the whole model has been rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * Called both directly from onActive and by the handler; after deactivation a pending post
     * still runs once but does not reschedule, which ends the loop.
     */
    @Override public void run()
    {
        updatePanel();
        if (active) scheduleDataRefresh();
    }

    private void scheduleDataRefresh()
    {
        Log.i(TAG, "Scheduling refresh");
        // The delay is in milliseconds, so the header refreshes every 10 seconds.
        ZenreLia.App.getHandler().postDelayed(this, 10000);
    }

    // shows the remaining distance to the track end in the header
    private void updatePanel()
    {
        if (active)
        {
            if (gpx != null)
            {
                Float distance = Gpx.countDistanceLeftToFinish(gpx, toolbar.getActivity().getLastLocation());
                // Without a usable distance from the last location, the header keeps its previous
                // text.
                if (distance != null)
                {
                    Resources resources = Res.getResources();
                    // Meters are converted to kilometers and formatted with ###0.0, so 12500 m
                    // becomes 12.5, e.g. the page title, a dash, the meters-left label, 12.5 and
                    // the km label.
                    String   title      = pageTitle + " - " + resources.getString(R.string.track_analysis_metersLeft) + " " + StringUtils.fmtNumber(distance / 1000, "###0.0") + " " + resources.getString(R.string.km);
                    setHeader(title);
                }
            }
        }
    }

    @Override public boolean isSamePage(ToolbarPage page)
    {
        // Pages count as the same when both are track pages with an equal guid, whatever their
        // titles.
        return page != null && page instanceof TrackPage && ((TrackPage)page).trackGuid == this.trackGuid;
    }

    @Override protected void zoomOrSelectPin()
    {
        // On the first load the camera frames every pin and the GPX bounds; later loads keep the
        // view and restore the previous selection.
        if (initialActivation)
        {
            initialActivation = false;

            List<LatLng> pts = new ArrayList<LatLng>();
            for (Pin pin : pins.getList())
            {
                LatLng latLng = pin.getLatLng();
                if (latLng != null) pts.add(latLng);
            }

            // Adding the four corners of the GPX bounds keeps the whole line in view, not just the
            // pins.
            if (gpx != null)
            {
                LatLngBounds bounds = gpx.latLngBounds();
                if (bounds != null)
                {
                    pts.add(bounds.getNorthEast());
                    pts.add(bounds.getNorthWest());
                    pts.add(bounds.getSouthEast());
                    pts.add(bounds.getSouthWest());
                }
            }

            map.animateCameraTo(pts, new MapAnimationCallback() {
                @Override public void onFinish()
                {
                    // Checks active again because the page may have been deactivated while the
                    // camera was moving.
                    if (active) openList();
                }
            });
        }
        else
        {
            // Reselects the pin that matches the one selected before the reload, at the last zoom,
            // and reopens the list if it had been open.
            selectMarker(pins.findPinBySimilarPin(selectedPin), lastZoom);
            if (listOpened) openListIfClosed();
        }
    }

}
