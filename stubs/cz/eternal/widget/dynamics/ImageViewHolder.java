// Stand-in for the maker's cz.eternal library: a row holder with one image view.
package cz.eternal.widget.dynamics;

import android.widget.ImageView;

public class ImageViewHolder extends ViewHolder {

    public ImageView imageView;
}
