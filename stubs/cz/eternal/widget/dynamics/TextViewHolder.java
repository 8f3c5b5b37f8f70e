// Stand-in for the maker's cz.eternal library: a row holder with one text view.
package cz.eternal.widget.dynamics;

import android.widget.TextView;

public class TextViewHolder extends ViewHolder {

    public TextView txtview;
}
