/*
 * Wraps an auto-scrolling image slider as a dynamic widget. On the first getView it inflates the
 * layout, attaches an ImageSliderAdapter over the given images and starts cycling when there is
 * more than one. The built view is cached and returned on later calls.
 */
package eu.zenrelia

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View

import com.smarteist.autoimageslider.IndicatorAnimations
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import cz.eternal.widget.dynamics.DynamicWidget
import cz.eternal.widget.dynamics.ViewHolder

class ImageSliderWidget2(id: Long,
                         private val guid: Long,
                         private val type: Int,
                         private val activity: AppCompatActivity,
                         private val keys: List<ImageSliderWidget2.SliderImage>,
                         private val ignoreOfflineMode: Boolean = true) : DynamicWidget<ViewHolder>(id) {

    /**
     * Cached after the first getView, so the adapter and auto cycle are set up only once.
     */
    private var convertView: View? = null

    override fun getView(context: Context?, inflater: LayoutInflater?): View? {

        if (convertView == null) {
            convertView = inflate(inflater)
            convertView!!.findViewById<SliderView>(R.id.slider).apply {
                setSliderAdapter(ImageSliderAdapter(activity, guid, type, keys, ignoreOfflineMode))
                setIndicatorAnimation(IndicatorAnimations.WORM)
                setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
                // With zero or one image there is nothing to cycle to.
                if (keys.size > 1) this.startAutoCycle()
            }
        }
        return convertView!!
    }

    override fun getViewLayoutId(): Int {
        return R.layout.widget_image_slider_2
    }

    override fun isRecycleView():Boolean = false

    /**
     * Passed to the adapter as type to choose the photo pager intent a click opens.
     */
    companion object {
        const val TYPE_PRODUCT = 1
        const val TYPE_TRACK = 2
        const val TYPE_POI = 3
    }


    /**
     * guid identifies the image for the photo pager; imagePath is what Picasso loads.
     */
    class SliderImage (var guid:Long, var imagePath:String)
}
