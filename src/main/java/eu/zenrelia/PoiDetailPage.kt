/*
 * Shows one point of interest as a list of dynamic widgets and keeps the list in step with stored
 * data. The page is identified by poiGuid, which is saved and restored through the bundle.
 * onLoadData rebuilds the whole model from DB.loadPage in a fixed order: image, texts, contacts,
 * edit buttons, a slot for the distance that is fetched asynchronously, navigation and favourite
 * buttons. While the page is active it listens for page changes, which reload it or close it when
 * the POI is gone, and for forced image downloads, which replace only the image widget in place.
 */
package eu.zenrelia

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.android.gms.location.LocationServices
import com.squareup.picasso.Callback

import cz.eternal.location.Locator
import cz.eternal.util.B
import cz.eternal.util.Intents
import cz.eternal.util.ResourceUtils
import cz.eternal.widget.dynamics.DynamicWidgetListModel
import cz.eternal.widget.dynamics.ImageViewHolder
import cz.eternal.widget.dynamics.MapperContext
import cz.eternal.widget.dynamics.NoIdDynamicWidget
import cz.eternal.widget.dynamics.TextViewHolder

import eu.zenrelia.dialog.MapPoiAddedDialog
import eu.zenrelia.dialog.PoiDeleteDialog
import eu.zenrelia.entity.Page
import eu.zenrelia.enums.PageType
import eu.zenrelia.listener.Listeners
import eu.zenrelia.map.Tag
import eu.zenrelia.poi.NavigationPlace
import eu.zenrelia.toolbar.ListPage
import eu.zenrelia.toolbar.NavigationPage
import eu.zenrelia.toolbar.ToolbarPage
import eu.zenrelia.util.DB
import eu.zenrelia.util.GuidGenarator
import eu.zenrelia.util.Images
import eu.zenrelia.util.Res
import eu.zenrelia.widget.ButtonWidget
import eu.zenrelia.widget.CaptionWidget
import eu.zenrelia.widget.ImageSliderWidget
import eu.zenrelia.widget.TextWidget

import kotlin.jvm.JvmStatic

/**
 * Bundle keys for the two fields that saveInstance and restoreInstance keep.
 */
private const val IGNORE_OFFLINE_MODE = "IGNORE_OFFLINE_MODE"
private const val POI_GUID = "poiGuid"

class PoiDetailPage : ListPage(), Listeners.PageChangeListener, Listeners.ForceDownloadImageListener {
    /**
     * Guid of the shown page, set by create or restoreInstance and compared in onPageChanged and
     * isSamePage; it is zero until set.
     */
    private var poiGuid: Long = 0
    /**
     * Becomes true after a forced image download and is passed to new image sliders. It is
     * persisted so that a restored page keeps it.
     */
    private var ignoreOfflineMode = false

    override fun saveInstance(bundle: Bundle) {
        super.saveInstance(bundle)
        B.putLONG(bundle, POI_GUID, poiGuid)
        B.putBOOLEAN(bundle, IGNORE_OFFLINE_MODE, ignoreOfflineMode)
    }

    override fun restoreInstance(bundle: Bundle) {
        super.restoreInstance(bundle)
        poiGuid = B.getLONG(bundle, POI_GUID)
        ignoreOfflineMode = B.getBoolean(bundle, IGNORE_OFFLINE_MODE, false)
    }

    override fun onActive() {
        super.onActive()
        // Listeners are registered only while the page is active and are removed in onDeactive, so
        // an inactive page gets no page-change or image callbacks.
        Listeners.addPageChangeListeners(this)
        Listeners.addForceDownloadImageListener(this)
    }

    override fun onDeactive() {
        Listeners.removePageChangeListeners(this)
        Listeners.removeForceDownloadImageListener(this)
        super.onDeactive()
    }

    /**
     * Any page change reloads the list. A change of this POI also renames its map marker, or, when
     * the POI no longer loads, clears the map and closes the page.
     */
    override fun onPageChanged(pageGuid: Long) {
        loadData()
        if (pageGuid == poiGuid) {
            DB.loadPage(poiGuid)?.let {
                markerManager.changeTitleBasedOnLatLng(it.name, it.latitude, it.longitude)
            } ?: kotlin.run {
                map.clearMap()
                finish()
            }
        }
    }

    override fun onLoadData() {
        // If the POI cannot be loaded, nothing happens and the old model stays. Otherwise the
        // model is cleared and rebuilt. The order of the handler calls is the on-screen order of
        // the widgets.
        DB.loadPage(poiGuid)?.let { page ->
            setHeader(page.name)
            val model = adapter.model
            model.clear()
            val pageType = PageType.fromPage(page)
            handleImage(page, model)
            handleTexts(page, model)
            handleContactWidgets(page, model)
            handleEditWidgets(page, pageType, model)
            // Must run after the widgets that come before it and before those that follow, because
            // it reserves its insertion index from the current model size.
            handleLocationWidget(page, model)
            handleNavigationWidgets(page, model)
            // Passing the model stops the handler from notifying the adapter itself; the single
            // notify comes next.
            handleFavouriteButtonWidgets(page, pageType, model)
            adapter.notifyDataSetChanged()
            zoomOrSelectPin()
        }
    }

    /**
     * Only opens the list; no zoom or pin selection happens here.
     */
    override fun zoomOrSelectPin() = openListIfClosed()

    private fun handleTexts(page: Page, model: DynamicWidgetListModel) {
        // A null or blank name or text adds no widget.
        page.name?.let {
            if (it.isNotBlank())
                model.add(CaptionWidget(it))
        }
        page.text?.let {
            if (it.isNotBlank())
                model.add(TextWidget(it))
        }
    }

    private fun handleImage(page: Page, model: DynamicWidgetListModel, pos: Int? = null) {
        val pageType = PageType.fromPage(page)
        // A custom POI that is not a map POI gets one PoiImageWidget built from its first photo,
        // and only when photos exist; a blank path gives a null URL, which later shows the
        // placeholder. Every other type gets an ImageSliderWidget when there are slider keys. When
        // pos is given, the widget is inserted at that index instead of appended.
        if (pageType.isCustomPoi && !pageType.isMapPoi) {
            if (page.photos?.isNotEmpty() == true) {
                val photo = page.photos?.firstOrNull()
                val photoUrl = photo?.let {
                    if (it.path.isNotBlank())
                        ResourceUtils.resourceURI(toolbar.activity, it.path)
                    else
                        null
                }
                val imageWidget = PoiImageWidget(photoUrl, page.guid, photo?.guid)
                if (null == pos) model.add(imageWidget)
                else model.add(pos, imageWidget)
            }
        } else {
            val sliderImages = Images.createImageSliderWidgetKeys2(toolbar.activity, page.photos, pageType.isMapPoi)
            if (sliderImages.isNotEmpty()) {
                // ignoreOfflineMode is read at creation, so it affects only sliders built after it
                // is set.
                val widget = ImageSliderWidget(-1, toolbar.activity, page.guid, ImageSliderWidget.TYPE_POI, sliderImages, ignoreOfflineMode)
                if (null == pos) model.add(widget)
                else model.add(pos, widget)
            }
        }
    }

    /**
     * Loads one photo with Picasso. A tap opens the photo pager only after a load has succeeded
     * and both guids are non-null.
     */
    inner class PoiImageWidget(var uri: String?, val pageGuid: Long?, val photoGuid: Long?) : NoIdDynamicWidget<ImageViewHolder>() {

        override fun getViewLayoutId(): Int = R.layout.widget_image_poi

        override fun createViewHolder(view: View): ImageViewHolder {
            val viewHolder = ImageViewHolder()
            viewHolder.imageView = view.findViewById(R.id.image)
            return viewHolder
        }

        override fun map(context: Context, mapperContext: MapperContext, holder: ImageViewHolder) {
            super.map(context, mapperContext, holder)
            // With no URI, the placeholder is shown on the placeholder background and no click
            // listener is attached.
            if (uri.isNullOrBlank()) {
                holder.imageView.apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.placeholder_butterfly_big)
                    setBackgroundColor(Res.getColor(R.color.placeholderBackground))
                }
            } else {
                val listener: View.OnClickListener = View.OnClickListener {
                    if (pageGuid != null && photoGuid != null) {
                        toolbar.activity.startActivity(PhotoPagerActivity.intentForPage(toolbar.activity, pageGuid, photoGuid))
                    }
                }
                // The first attempt resizes to the poi_image dimensions, only scaling down and
                // centering inside.
                ZenreLia.App.picasso.load(uri).apply {
                    placeholder(R.drawable.placeholder_butterfly_big)
                    error(R.drawable.placeholder_butterfly_big)
                    resize(Res.getResources().getDimensionPixelOffset(R.dimen.poi_image_width), Res.getResources().getDimensionPixelOffset(R.dimen.poi_image_height))
                    onlyScaleDown()
                    centerInside()
                }.into(holder.imageView, object : Callback {
                    override fun onSuccess() {
                        // Crop scaling and the click listener are set only on success, so the
                        // placeholder and error drawable keep centerInside and cannot be tapped.
                        holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        holder.imageView.setOnClickListener(listener)
                    }

                    // retry without resizing
                    override fun onError() {
                        // The second attempt drops resize, onlyScaleDown and centerInside. If it
                        // also fails, the error drawable stays and no listener is set.
                        ZenreLia.App.picasso.load(uri).apply {
                            placeholder(R.drawable.placeholder_butterfly_big)
                            error(R.drawable.placeholder_butterfly_big)
                        }.into(holder.imageView, object : Callback {
                            override fun onSuccess() {
                                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                                holder.imageView.setOnClickListener(listener)
                            }

                            override fun onError() {}
                        })
                    }
                })
            }
        }
    }

    /**
     * Favouritable types toggle: MAP_POI_NON_IMPORTED and MAP_POI_IMPORTED swap, STANDARD_POI
     * becomes STANDARD_POI_IMPORTED, and any other favouritable type goes back to STANDARD_POI.
     * Only the two adding cases show MapPoiAddedDialog. Types that are not favouritable open the
     * edit screen instead.
     */
    private fun onAddOrRemoveFavouritesClick(page: Page) {
        val type = PageType.fromPage(page)
        if (type.isFavouritable) {
            when (type) {
                PageType.MAP_POI_NON_IMPORTED -> {
                    page.type = PageType.MAP_POI_IMPORTED.code
                    MapPoiAddedDialog.showDialog(toolbar.activity.supportFragmentManager, page.name)
                }
                PageType.MAP_POI_IMPORTED -> page.type = PageType.MAP_POI_NON_IMPORTED.code
                PageType.STANDARD_POI -> {
                    page.type = PageType.STANDARD_POI_IMPORTED.code
                    MapPoiAddedDialog.showDialog(toolbar.activity.supportFragmentManager, page.name)
                }
                else -> {
                    page.type = PageType.STANDARD_POI.code
                }
            }
            // The page is updated before firePageChanged, so listeners reacting to the change
            // already find the new type.
            page.update()
            Listeners.firePageChanged(page.guid)
            handleFavouriteButtonWidgets(page, type)
        } else {
            toolbar.activity.startActivity(PoiEditActivity.intent(toolbar.activity, page.guid))
        }
    }

    private fun handleFavouriteButtonWidgets(page: Page, pageType: PageType, modelOrig: DynamicWidgetListModel? = null) {
        // Existing favourite buttons are removed first, so repeated calls leave at most one.
        // Imported types get a remove label with the delete icon; other favouritable types get the
        // default add button.
        val model = modelOrig ?: adapter.model
        model.removeAll { it is FavouritesButtonWidget }
        if (pageType.isFavouritable) {
            when (pageType) {
                PageType.MAP_POI_IMPORTED, PageType.STANDARD_POI_IMPORTED -> {
                    model.add(FavouritesButtonWidget(page, string(R.string.remove_favourite_poi), R.drawable.toolbar_delete))
                }
                else -> {
                    model.add(FavouritesButtonWidget(page))
                }
            }
        }
        // The Elvis operator works as an if here: the adapter is notified only when no model was
        // passed in; otherwise the caller notifies.
        modelOrig ?: adapter.notifyDataSetChanged()
    }

    private fun handleLocationWidget(page: Page, model: DynamicWidgetListModel) {
        // the distance arrives asynchronously and is inserted at the position reserved here
        val distancePos = model.size
        // Runs only when both coordinates exist. If the last known location is null, no distance
        // widget appears.
        page.longitude?.let { longitude ->
            page.latitude?.let { latitude ->
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(toolbar.activity)
                fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                    location?.let {
                        val distanceStr = Locator.fmtDistance(Locator.distance(Locator.location(longitude, latitude), it))
                        // Widgets added after the reservation shift down by one, so the distance
                        // lands between the edit widgets and the navigation buttons.
                        model.add(distancePos, DistanceWidget(distanceStr))
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun handleNavigationWidgets(page: Page, model: DynamicWidgetListModel) {
        // Adds two buttons, and only when both coordinates exist: the first navigates from the
        // POI, the second (defaults) navigates to it.
        page.longitude?.let {
            page.latitude?.let {
                model.add(NavigateButtonWidget(page, true, string(R.string.navigate_from_poi), R.drawable.button_search_route))
                model.add(NavigateButtonWidget(page))
            }
        }
    }

    private fun handleEditWidgets(page: Page, pageType: PageType, model: DynamicWidgetListModel) {
        // Edit and delete appear only for custom POIs that are not favouritable.
        if (!pageType.isFavouritable && pageType.isCustomPoi) {
            model.add(EditButtonWidget(page))
            model.add(DeleteButtonWidget(page))
        }
    }

    private fun handleContactWidgets(page: Page, model: DynamicWidgetListModel) {
        // For OSM map POIs the order is address with its caption, then text, then name; otherwise
        // it is name, text, address. Phone, web and email buttons follow in both cases, one per
        // non-blank value, and all of this repeats for each contact.
        page.contacts?.forEach {
            if (GuidGenarator.isOSMMapPOI(page)) {
                it.address?.let { address ->
                    if (address.isNotBlank()) {
                        model.add(TextWidget(string(R.string.address)))
                        model.add(TextWidget(address))
                    }
                }
                it.text?.let { text ->
                    if (text.isNotBlank())
                        model.add(TextWidget(text))
                }
                it.name?.let { name ->
                    if (name.isNotBlank())
                        model.add(TextWidget(name))
                }
            } else {
                it.name?.let { name ->
                    if (name.isNotBlank())
                        model.add(TextWidget(name))
                }
                it.text?.let { text ->
                    if (text.isNotBlank())
                        model.add(TextWidget(text))
                }
                it.address?.let { address ->
                    if (address.isNotBlank()) {
                        model.add(TextWidget(string(R.string.address)))
                        model.add(TextWidget(address))
                    }
                }
            }
            it.tel1?.let { tel ->
                if (tel.isNotBlank())
                    model.add(PhoneButtonWidget(tel))
            }
            it.tel2?.let { tel ->
                if (tel.isNotBlank())
                    model.add(PhoneButtonWidget(tel))
            }
            it.web1?.let { web ->
                if (web.isNotBlank())
                    model.add(WebButtonWidget(web))
            }
            it.web2?.let { web ->
                if (web.isNotBlank())
                    model.add(WebButtonWidget(web))
            }
            it.email1?.let { email ->
                if (email.isNotBlank())
                    model.add(EmailButtonWidget(email))
            }
            it.email2?.let { email ->
                if (email.isNotBlank())
                    model.add(EmailButtonWidget(email))
            }
        }
    }

    inner class DistanceWidget(var distance: String) : NoIdDynamicWidget<TextViewHolder>() {
        override fun getViewLayoutId(): Int = R.layout.widget_distance

        override fun createViewHolder(view: View): TextViewHolder {
            val viewHolder = TextViewHolder()
            viewHolder.txtview = view.findViewById(R.id.txtDistance)
            return viewHolder
        }

        override fun map(context: Context, mapperContext: MapperContext, holder: TextViewHolder) {
            super.map(context, mapperContext, holder)
            holder.txtview.text = distance
        }
    }

    /**
     * Base of this page's buttons; it only adds the gray icon tint.
     */
    abstract inner class GrayButtonWidget(text: String, iconRes: Int) : ButtonWidget(text, iconRes) {
        init {
            iconTintRes = R.color.button_gray_tint
        }
    }

    inner class EditButtonWidget(private val page: Page) : GrayButtonWidget(string(R.string.edit), R.drawable.toolbar_edit) {

        override fun onClick(v: View) {
            toolbar.activity.startActivity(PoiEditActivity.intent(toolbar.activity, page.guid))
        }
    }

    inner class DeleteButtonWidget(private val page: Page) : GrayButtonWidget(string(R.string.delete), R.drawable.toolbar_delete) {

        override fun onClick(v: View) = PoiDeleteDialog.show(toolbar.activity.supportFragmentManager, page.guid)
    }

    /**
     * With fromPage true, the POI is the start and the target is left empty. Otherwise the POI is
     * the target and the start is the last location from locationEngine when one exists, else
     * empty. Latitude and longitude are force-unwrapped, so these buttons must exist only for
     * pages with both coordinates, as handleNavigationWidgets ensures.
     */
    inner class NavigateButtonWidget(private val page: Page,
                                     private val fromPage: Boolean = false,
                                     title: String = string(R.string.navigate_to_poi),
                                     leftIconResourceId: Int = R.drawable.button_search_route_invert) : GrayButtonWidget(title, leftIconResourceId) {

        override fun onClick(v: View) {
            val place = NavigationPlace(page.name, page.latitude!!.toFloat(), page.longitude!!.toFloat())
            var navStartPlace = if (fromPage) place else NavigationPlace()
            val navTargetPlace = if (fromPage) NavigationPlace() else place
            if (toolbar.activity.locationEngine != null && !fromPage) {
                toolbar.activity.locationEngine.lastLocation?.let {
                    navStartPlace = NavigationPlace(Res.getString(R.string.navigation_action_add_current_location),
                            it.latitude,
                            it.longitude)
                }
            }
            toolbar.nextPage(NavigationPage.create(navStartPlace, navTargetPlace))
        }
    }

    inner class FavouritesButtonWidget(private val page: Page,
                                       title: String = string(R.string.add_favourite_poi),
                                       leftIconResourceId: Int = R.drawable.toolbar_add_poi) : GrayButtonWidget(title, leftIconResourceId) {

        override fun onClick(v: View) = onAddOrRemoveFavouritesClick(page)
    }

    /**
     * Each contact button uses the raw value as its label and passes it to the matching Intents
     * builder.
     */
    inner class PhoneButtonWidget(private val tel: String) : GrayButtonWidget(tel, R.drawable.button_phone) {

        override fun onClick(v: View) = Intents.startSafe(toolbar.activity, Intents.callPhoneNumber(tel))
    }

    inner class WebButtonWidget(private val web: String) : GrayButtonWidget(web, R.drawable.button_web) {

        override fun onClick(v: View) = Intents.startSafe(toolbar.activity, Intents.browseURL(web))
    }

    inner class EmailButtonWidget(private val email: String) : GrayButtonWidget(email, R.drawable.button_email) {

        override fun onClick(v: View) = Intents.startSafe(toolbar.activity, Intents.sendEmail(email))
    }

    override fun onListItemClick(guid: Long) {

    }

    /**
     * Two pages count as the same when they show the same poiGuid, whatever their titles.
     */
    override fun isSamePage(page: ToolbarPage?) = page is PoiDetailPage && page.poiGuid == poiGuid

    /**
     * Sets the flag, then replaces only the first image widget, at its own index, so the other
     * widgets keep their order. For example, a slider at index 0 is removed and a new one with the
     * flag set is inserted at 0. If there is no image widget, nothing is added.
     */
    override fun onForceImageDownload() {
        ignoreOfflineMode = true
        DB.loadPage(poiGuid)?.let {
            val model = adapter.model
            val pos = model.indexOfFirst { widget -> widget is ImageSliderWidget || widget is PoiImageWidget }
            if (pos != -1) {
                adapter.model.removeAt(pos)
                handleImage(it, adapter.model, pos)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun interceptItemClick(tag: Tag): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun create(poiGuid: Long, title: String): PoiDetailPage {
            val page = PoiDetailPage()
            page.title = title
            page.poiGuid = poiGuid
            return page
        }
    }
}
