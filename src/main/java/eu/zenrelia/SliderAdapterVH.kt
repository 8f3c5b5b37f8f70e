package eu.zenrelia

import android.view.View
import android.widget.ImageView

import com.smarteist.autoimageslider.SliderViewAdapter

/**
 * Keeps the slider page's ImageView, looked up once at creation so each bind can reuse it.
 */
class SliderAdapterVH (itemView:View) : SliderViewAdapter.ViewHolder(itemView){
    var imageView:ImageView = itemView.findViewById<ImageView>(R.id.iv_auto_image_slider)
}
