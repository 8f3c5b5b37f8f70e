package org.taltevik;

import java.util.Comparator;

/**
 * Maps the entity names of an import document to the application's entity classes.
 */
public interface ObjectFactory {

    Class<? extends SyncObject> resolveClass(String originEntityName);

    SyncObject createEntity(String entityName, long guid);

    RelationObject createRelation(String entityName, long startId, long endId);

    /** Order in which the imported entities are persisted. */
    Comparator<SyncObject> getEntityComparator();
}
