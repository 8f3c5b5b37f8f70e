/*
 * Feeds a list of slider images into the auto image slider. Each page loads its image through
 * Picasso, from cache only when offline mode is on and not ignored, and records whether that load
 * succeeded. A click on the page reads that record: it either shows the force-download dialog or
 * opens the photo pager chosen by the widget's type.
 */
package eu.zenrelia

import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy

import cz.eternal.BaseApp

import eu.zenrelia.dialog.ForceDownloadImageDialog

class ImageSliderAdapter(
    private val activity: AppCompatActivity,
    private val guid: Long,
    val type: Int,
    private val items: List<ImageSliderWidget2.SliderImage>,
    private val ignoreOfflineMode: Boolean
) : SliderViewAdapter<SliderAdapterVH>() {

    /**
     * Filled and emptied only by the Picasso callbacks in onBindViewHolder and read only by the
     * click listener.
     */
    private val loadedItemPositions:MutableSet<Int> = mutableSetOf() // positions whose image
    // has been loaded; clicking them opens the photo pager even in offline mode

    override fun getCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.image_slider_layout_item, null)
        return SliderAdapterVH(itemView)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        // Offline mode makes Picasso use cached images only, unless the adapter was built with
        // ignoreOfflineMode.
        val useOffline = ZenreLia.App.preferences.isOfflineMode && !ignoreOfflineMode

        val image = items[position]
        val imagePresenter = BaseApp.getPicasso().load(image.imagePath)

        if (useOffline) {
            imagePresenter.networkPolicy(NetworkPolicy.OFFLINE)
        }

        // The same drawable serves as placeholder and error image, so a failed load still shows a
        // picture; fit() with centerCrop() fills the view's measured size.
        imagePresenter.placeholder(R.drawable.placeholder_butterfly_big)
            .error(R.drawable.placeholder_butterfly_big)
            .fit()
            .centerCrop()
            .into(viewHolder.imageView,
                object : Callback {
                    override fun onSuccess() {
                        loadedItemPositions.add(position)
                    }

                    // A rebind of the same position can fail after an earlier success, so removing
                    // it keeps the set matching the latest load.
                    override fun onError() {
                        loadedItemPositions.remove(position)
                    }
                }
            )
        // Debounced through SingleClickListener, so a quick double tap opens at most one dialog or
        // activity.
        viewHolder.itemView.setSingleOnClickListener {
            val isImageLoaded = loadedItemPositions.contains(position)
            val clickedImage = items[position]

            // The dialog appears only for an image that has not loaded while offline mode is on;
            // any other click goes to the pager.
            if (!isImageLoaded && ZenreLia.App.preferences.isOfflineMode) {
                ForceDownloadImageDialog.show(activity.supportFragmentManager)
            } else {
                // Types other than the three constants map to null, so the click does nothing.
                when (type) {
                    ImageSliderWidget2.TYPE_PRODUCT -> PhotoPagerActivity.intentForProduct(activity, guid, clickedImage.guid)
                    ImageSliderWidget2.TYPE_TRACK, ImageSliderWidget2.TYPE_POI -> PhotoPagerActivity.intentForPage(activity, guid, clickedImage.guid)
                    else -> null
                }?.let { activity.startActivity(it) }
            }
        }
    }

}
