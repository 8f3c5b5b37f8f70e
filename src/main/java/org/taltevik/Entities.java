/*
 * Collects the SyncObjects of one import by guid: register stores them, get looks one up, and
 * getValues returns all in a caller-chosen order.
 */
package org.taltevik;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entities of one import document by guid.
 */
public class Entities {

    private final Map<Long, SyncObject> entities = new HashMap<Long, SyncObject>();

    public void register(long guid, SyncObject entity) {
        // Registering a guid again replaces the earlier entity.
        entities.put(guid, entity);
    }

    public SyncObject get(long guid) {
        return entities.get(guid);
    }

    /** All entities, sorted by comparator. */
    public Iterable<SyncObject> getValues(Comparator<SyncObject> comparator) {
        // Sorts a copy, leaving the map untouched; an empty map gives an empty list.
        List<SyncObject> values = new ArrayList<SyncObject>(entities.values());
        Collections.sort(values, comparator);
        return values;
    }
}
