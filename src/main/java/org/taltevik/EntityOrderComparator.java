package org.taltevik;

import java.util.Comparator;
import java.util.List;

/**
 * Orders entities by the position of their class's simple name in the given list; names not in
 * the list come last.
 */
public class EntityOrderComparator implements Comparator<SyncObject> {

    private final List<String> order;

    public EntityOrderComparator(List<String> order) {
        this.order = order;
    }

    @Override
    public int compare(SyncObject a, SyncObject b) {
        return rank(a) - rank(b);
    }

    private int rank(SyncObject entity) {
        int index = order.indexOf(entity.getClass().getSimpleName());
        return index < 0 ? order.size() : index;
    }
}
