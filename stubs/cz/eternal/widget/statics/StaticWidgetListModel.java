// Stand-in for the maker's cz.eternal library: the rows of a StaticWidgetListAdapter; an added
// widget gets its view at once.
package cz.eternal.widget.statics;

import java.util.ArrayList;

public class StaticWidgetListModel extends ArrayList<StaticWidget> {

    private final StaticWidgetListAdapter adapter;

    StaticWidgetListModel(StaticWidgetListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean add(StaticWidget widget) {
        super.add(widget);
        adapter.onAdded(widget);
        return true;
    }
}
