// Stand-in for the maker's cz.eternal library: the widget classes a list may show; each registered
// class is one view type of the list, so rows of that class are recycled among themselves.
package cz.eternal.widget.dynamics;

import java.util.ArrayList;
import java.util.List;

public class MapperContext {

    private final List<Class<?>> widgetClasses = new ArrayList<>();

    /** Registering a class again changes nothing. */
    public void register(Class<? extends DynamicWidget> widgetClass) {
        if (!widgetClasses.contains(widgetClass)) {
            widgetClasses.add(widgetClass);
        }
    }

    int getViewTypeCount() {
        return widgetClasses.size();
    }

    /** -1 for a class that is not registered. */
    int getViewType(Class<?> widgetClass) {
        return widgetClasses.indexOf(widgetClass);
    }
}
