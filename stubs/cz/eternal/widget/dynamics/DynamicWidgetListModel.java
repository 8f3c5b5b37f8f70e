// Stand-in for the maker's cz.eternal library: the rows of a DynamicWidgetListAdapter.
package cz.eternal.widget.dynamics;

import java.util.ArrayList;

public class DynamicWidgetListModel extends ArrayList<DynamicWidget<?>> {

    /** Adds the widget unless it is null. */
    public boolean addNotNull(DynamicWidget<?> widget) {
        return widget != null && add(widget);
    }

    @Override
    public void clear() {
        for (DynamicWidget<?> widget : this) {
            widget.onRemove();
        }
        super.clear();
    }

    @Override
    public DynamicWidget<?> remove(int index) {
        DynamicWidget<?> widget = super.remove(index);
        widget.onRemove();
        return widget;
    }
}
