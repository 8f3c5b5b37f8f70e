// Stand-in for the maker's cz.eternal library: the views of one list row, kept in the row's tag.
package cz.eternal.widget.dynamics;

public class ViewHolder {

    /** The layout the row was inflated from, so a row is reused only for the same layout. */
    int layoutId;
}
